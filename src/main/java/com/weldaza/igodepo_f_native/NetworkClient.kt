/*
 * Lazily builds the one Retrofit service the screens call. An interceptor can reroute every
 * request to a server named by a system property. Each response callback is posted to the main
 * thread.
 */
package com.weldaza.igodepo_f_native

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {

    private const val BASE_URL = "https://api.example/"

    // Ha be van állítva (pl. "http://127.0.0.1:8080/"), minden kérés ide megy, a teljes URL-lel hívottak is.
    const val API_URL_PROPERTY = "igodepo.api.url"

    val api: IgodepoApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // The property is read again on every request, so setting it after api exists
                // still takes effect. Its value must parse as an HttpUrl.
                val target = System.getProperty(API_URL_PROPERTY)?.let { HttpUrl.get(it) }
                if (target == null) {
                    chain.proceed(request)
                } else {
                    // Only the scheme, host and port change. If the property has host H and port
                    // P, a call to /a/b?q=1 goes to H:P/a/b?q=1 under the property's scheme, and
                    // any path in the property is dropped.
                    val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
                    chain.proceed(request.newBuilder().url(url).build())
                }
            }
            .build()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            // A válaszok a fő szálon érkeznek, mint a készüléken
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(IgodepoApiService::class.java)
    }
}
