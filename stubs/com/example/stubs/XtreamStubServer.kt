/**
 * Stand-in for the Xtream-style IPTV server that can't be had here. It is run in-process by the
 * tests and by the start launcher, and answers every request from its own catalogue file
 * (accounts, categories, live channels, movies, series and episodes), never from canned text.
 *
 * Routes: `GET /player_api.php?username=&password=[&action=&category_id=&series_id=]` and
 * `GET /matches.jpg` (the image beside the catalogue file); anything else is 404.
 */
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class XtreamStubServer(catalogueFile: File = File("stubs/catalogue.json")) {
    private val catalogue = JSONObject(catalogueFile.readText(Charsets.UTF_8))
    private val imageFile = File(catalogueFile.absoluteFile.parentFile, "matches.jpg")
    private val answered = AtomicInteger()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Number of HTTP requests answered so far (any route, any status). */
    val requestCount: Int get() = answered.get()

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    @Synchronized
    fun start(): String {
        check(server == null) { "XtreamStubServer already started" }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "xtream-stub").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = pool
        // The dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        executor = pool
        return "http://127.0.0.1:${s.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        answered.incrementAndGet()
        try {
            val path = ex.requestURI.path
            when {
                ex.requestMethod != "GET" -> send(ex, 404)
                path == "/player_api.php" -> playerApi(ex, parseQuery(ex.requestURI.rawQuery))
                path == "/matches.jpg" && imageFile.isFile -> send(ex, 200, "image/jpeg", imageFile.readBytes())
                else -> send(ex, 404)
            }
        } catch (e: IllegalArgumentException) { // malformed %-escape in the query
            runCatching { send(ex, 400) }
        } catch (e: Exception) {
            runCatching { send(ex, 500) }
        } finally {
            ex.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun playerApi(ex: HttpExchange, q: Map<String, String>) {
        val action = q["action"].orEmpty()
        val account = list("accounts").firstOrNull {
            it.optString("username") == q["username"] && it.optString("password") == q["password"]
        }
        if (account == null) {
            return if (action.isEmpty()) json(ex, JSONObject().put("user_info", JSONObject().put("auth", 0))) else send(ex, 401)
        }
        val active = account.optString("status") == "Active"
        if (action.isEmpty()) return json(ex, if (active) login(ex, account) else refused(account))
        if (!active) return send(ex, 403)

        val allowed = account.optJSONArray("categories")?.let { a -> (0 until a.length()).map { a.optString(it) }.toSet() }
        val visible = { o: JSONObject -> allowed == null || o.optString("category_id") in allowed }
        val categoryId = q["category_id"].orEmpty()
        when (action) {
            "get_live_categories" -> json(ex, categories("live_categories", visible))
            "get_vod_categories" -> json(ex, categories("vod_categories", visible))
            "get_series_categories" -> json(ex, categories("series_categories", visible))
            "get_live_streams" -> json(ex, items("live_streams", visible, categoryId))
            "get_vod_streams" -> json(ex, items("vod_streams", visible, categoryId))
            "get_series" -> json(ex, items("series", visible, categoryId))
            "get_series_info" -> json(ex, seriesInfo(q["series_id"].orEmpty(), visible))
            else -> send(ex, 400)
        }
    }

    private fun login(ex: HttpExchange, a: JSONObject): JSONObject {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val user = JSONObject()
            .put("username", a.optString("username")).put("password", a.optString("password")).put("auth", 1)
            .put("status", a.optString("status")).put("exp_date", a.optString("exp_date"))
            .put("is_trial", a.optString("is_trial")).put("active_cons", a.optString("active_cons"))
            .put("max_connections", a.optString("max_connections"))
            .put("message", catalogue.optString("server_message"))
        val serverInfo = JSONObject()
            .put("url", "127.0.0.1").put("port", ex.localAddress.port.toString())
            .put("server_protocol", "http").put("timezone", "UTC").put("time_now", now.format(Date()))
        return JSONObject().put("user_info", user).put("server_info", serverInfo)
    }

    /** A known account that is not Active: status only, and no "auth" key. */
    private fun refused(a: JSONObject) = JSONObject().put(
        "user_info",
        JSONObject().put("username", a.optString("username")).put("status", a.optString("status"))
            .put("exp_date", a.optString("exp_date")),
    )

    private fun categories(key: String, visible: (JSONObject) -> Boolean) = JSONArray().apply {
        list(key).filter(visible).forEach {
            put(JSONObject().put("category_id", it.optString("category_id"))
                .put("category_name", it.optString("category_name")).put("parent_id", 0))
        }
    }

    /** Catalogue items the account may see, optionally one category only; "num" is the 1-based position. */
    private fun items(key: String, visible: (JSONObject) -> Boolean, categoryId: String) = JSONArray().apply {
        list(key).filter { visible(it) && (categoryId.isEmpty() || it.optString("category_id") == categoryId) }
            .forEachIndexed { i, item -> put(copy(item, JSONObject().put("num", i + 1))) }
    }

    private fun seriesInfo(seriesId: String, visible: (JSONObject) -> Boolean): JSONObject {
        val series = list("series").firstOrNull { it.optString("series_id") == seriesId && visible(it) }
            ?: return JSONObject().put("info", JSONObject()).put("episodes", JSONObject())
        val seasons = JSONObject()
        list("episodes").filter { it.optString("series_id") == seriesId }
            .sortedWith(compareBy({ it.optInt("season") }, { it.optInt("episode_num") }))
            .forEach { e ->
                val season = e.optInt("season").toString()
                val episodes = seasons.optJSONArray(season) ?: JSONArray().also { seasons.put(season, it) }
                episodes.put(JSONObject()
                    .put("id", e.optString("id")).put("episode_num", e.optInt("episode_num"))
                    .put("title", e.optString("title")).put("container_extension", e.optString("container_extension"))
                    .put("season", e.optInt("season"))
                    .put("info", JSONObject().put("duration", e.optString("duration")).put("plot", e.optString("plot"))))
            }
        return JSONObject().put("info", copy(series, JSONObject())).put("episodes", seasons)
    }

    private fun list(key: String): List<JSONObject> =
        catalogue.optJSONArray(key)?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()

    private fun copy(from: JSONObject, into: JSONObject): JSONObject {
        from.keys().forEach { into.put(it, from.get(it)) }
        return into
    }

    private fun json(ex: HttpExchange, body: Any) =
        send(ex, 200, "application/json; charset=utf-8", body.toString().toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String? = null, body: ByteArray = ByteArray(0)) {
        if (type != null) ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }
}
