package com.weldaza.igodepo_f_native

// A feltöltés és a törlés válasza; a hívók csak a HTTP státuszt nézik.
class ReportResponse
