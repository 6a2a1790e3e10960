/*
 * Declares the Retrofit calls the app makes to the reports backend. Each method returns a Call for
 * the caller to enqueue, and annotated paths are resolved against the base URL of the client that
 * builds this interface.
 */
package com.weldaza.igodepo_f_native

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface IgodepoApiService {

    // 1. CÉG JELENTÉSEINEK LEKÉRDEZÉSE (Ezt hívja a HistoryActivity)
    @GET("api/getCompanyReports?code=YOUR_COMPANY_REPORTS_KEY")
    fun getCompanyReports(@Query("companyId") companyId: String): Call<List<ReportItemResponse>>

    // 2. CÉG DOLGOZÓINAK LEKÉRDEZÉSE
    @GET("api/getCompanyUsers?code=YOUR_COMPANY_USERS_KEY")
    fun getCompanyUsers(@Query("companyId") companyId: String): Call<List<UserResponse>>

    // --- TELJES URL-LEL HÍVOTT FUNKCIÓK ---

    @GET
    fun getReports(@Url fullUrl: String): Call<List<ReportItemResponse>>

    @POST
    fun uploadReport(@Url fullUrl: String, @Body request: ReportRequest): Call<ReportResponse>

    @POST("api/ReportActivity?code=YOUR_REPORT_ACTIVITY_KEY")
    fun addReport(@Body report: ReportRequest): Call<ReportResponse>
    // --- TÖRLÉS ---
    @POST("api/deleteReport?code=YOUR_DELETE_REPORT_KEY")
    fun deleteReport(@Body report: ReportItemResponse): Call<ReportResponse>

}
