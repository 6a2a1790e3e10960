// Stand-in for the company's cloud API, which can't be had here: serves what IgodepoApiService calls
// on the JDK's HTTP server. Companies and their users come from a JSON file (company code -> users);
// reports are kept in memory. The `code` keys of the real service are neither needed nor checked.
// Standalone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CloudApiStubKt -Dexec.args="PORT [users.json]"
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class CloudApiStub(usersFile: File = File("stubs/companies.json"), port: Int = 0) {

    private val companies: JsonObject = Gson().fromJson(usersFile.readText(), JsonObject::class.java)
    /** Every stored report: the body of addReport, companyId included. */
    val reports = mutableListOf<JsonObject>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/") { exchange -> synchronized(reports) { handle(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val (status, body) = when (exchange.requestURI.path) {
            "/api/getCompanyUsers" -> companyUsers(query["companyId"])?.let { 200 to it } ?: (404 to JsonObject())
            "/api/getCompanyReports" -> 200 to JsonArray().apply {
                reports.filter { it["companyId"]?.asString == query["companyId"] }.forEach(::add)
            }
            "/api/ReportActivity" -> {
                reports += readBody(exchange)
                200 to JsonObject()
            }
            "/api/deleteReport" -> {
                // The body is a report without its company: it must equal a stored one in every field.
                val item = readBody(exchange)
                val index = reports.indexOfFirst { report ->
                    report.deepCopy().apply { remove("companyId") } == item
                }
                if (index >= 0) reports.removeAt(index)
                (if (index >= 0) 200 else 404) to JsonObject()
            }
            else -> 404 to JsonObject()
        }
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun companyUsers(companyId: String?): JsonArray? {
        val users = companies[companyId ?: return null]?.asJsonArray ?: return null
        return JsonArray().apply {
            users.forEach { add(it.asJsonObject.deepCopy().apply { addProperty("companyId", companyId) }) }
        }
    }

    private fun readBody(exchange: HttpExchange) =
        Gson().fromJson(exchange.requestBody.reader(Charsets.UTF_8).readText(), JsonObject::class.java)
}

fun main(args: Array<String>) {
    val port = args.getOrElse(0) { "8080" }.toInt()
    val stub = CloudApiStub(File(args.getOrElse(1) { "stubs/companies.json" }), port)
    println("Cloud API stand-in: ${stub.url}")
}
