/*
 * Body of the save call built by ReportActivity. No field is nullable, and unknown values are
 * empty strings.
 */
package com.weldaza.igodepo_f_native

data class ReportRequest(
    val companyId: String,
    val date: String,
    val user: String,
    val location: String,
    val status: String,
    val gps: String,
    val comment: String,
    val imageBase64: String
)
