// Stand-in for the maker's content server, which can't be had: a JDK HttpServer on 127.0.0.1 that
// serves the data files under stubs/content/. Own code, written from the app's use cases.
//
// The port is the one of the app's setting `content_base_url` (src/main/res/values/*.xml), the
// base URL every use case puts before these paths:
//   /config.json                  the app config (AppConfig, read with Gson)
//   /feeds/<feedguid>.json        a feed: a JSON array of items (ArticleCardData / ArticlesItem fields)
//   /articles/<uniqueID>.html     an article's HTML page (a templateTheme query is ignored); without
//                                 a file of its own, articles/template.html filled from its feed item
//   /articles/<uniqueID>.json     an article (ArticlesItem): its feed item
//   /editions.json                the editions (EditionsView)
//   /editions/<id>.json           an edition's popups in page order (EditionsView opens it in the reader)
//   /podcasts.json                the podcast episodes (PodcastScreen); their audio under /audio/
//   /puzzle.html                  the page of the puzzle tab (app.puzzleurl)
//   /search.json?q=<text>         the feed items whose headline or summary holds the text (once
//                                 each, feeds in name order), each with
//                                 articleFeedGuid (its feed) and itemIndex (its place among the
//                                 feed's articles) filled in
// Any other path is looked up as a file under stubs/content/ the same way; a missing one is a 404.
// In the .json and .html files, %BASE_URL% stands for the server's base URL, content_base_url.
// Tests and the start command run it in-process with ContentServer.start() / stop(); its main()
// runs it on its own.
package com.sollario.contentserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

object ContentServer {

    private var server: HttpServer? = null

    /** The data files: the `contentserver.root` system property, else stubs/content of the working directory. */
    val root: File
        get() = File(System.getProperty("contentserver.root") ?: "stubs/content").absoluteFile

    /** The app's `content_base_url` setting, read from the app's resource files. */
    fun configuredBaseUrl(resDir: File = File(System.getProperty("contentserver.res") ?: "src/main/res/values")): String {
        val pattern = Regex("""name="content_base_url"[^>]*>([^<]+)<""")
        return resDir.listFiles { file -> file.name.endsWith(".xml") }.orEmpty()
            .firstNotNullOfOrNull { pattern.find(it.readText())?.groupValues?.get(1)?.trim() }
            ?: error("content_base_url is not set in $resDir")
    }

    /** The port of the app's `content_base_url` setting. */
    fun configuredPort(): Int = URI(configuredBaseUrl()).port

    /**
     * Starts serving on 127.0.0.1 at the configured port; a second call does nothing, nor does a call
     * while another copy of this class (another Robolectric sandbox of the JVM) serves the port.
     */
    @Synchronized
    fun start(port: Int = configuredPort()) {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        } catch (e: java.net.BindException) {
            return
        }.apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path == "/search.json") {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&")
                .firstOrNull { it.startsWith("q=") }?.substring(2)
                ?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
            send(exchange, 200, "application/json; charset=utf-8", withBaseUrl(search(query).toString()).toByteArray())
            return
        }
        val file = File(root, path.trimStart('/')).canonicalFile
        if (!file.path.startsWith(root.canonicalPath)) {
            send(exchange, 404, "text/plain", "Not found: $path".toByteArray())
            return
        }
        val body: ByteArray? = when {
            file.isFile && (file.name.endsWith(".json") || file.name.endsWith(".html")) ->
                withBaseUrl(file.readText()).toByteArray()
            file.isFile -> file.readBytes()
            else -> generated(path)?.toByteArray()
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found: $path".toByteArray())
            return
        }
        send(exchange, 200, contentType(file.name), body)
    }

    private fun withBaseUrl(text: String): String = text.replace("%BASE_URL%", configuredBaseUrl())

    // An article without a file of its own: its feed item as JSON, or the HTML template filled from it.
    private fun generated(path: String): String? {
        val match = Regex("""^/articles/([^/]+)\.(json|html)$""").find(path) ?: return null
        val (encodedId, extension) = match.destructured
        val item = findItem(URLDecoder.decode(encodedId, "UTF-8")) ?: return null
        return when (extension) {
            "json" -> withBaseUrl(item.toString())
            else -> {
                val values = mapOf(
                    "%UNIQUE_ID%" to "uniqueID", "%HEADLINE%" to "headline", "%BYLINE%" to "byline",
                    "%DATE%" to "publishedDate", "%CATEGORY%" to "category", "%SUMMARY%" to "summary",
                    "%IMAGE_URL%" to "imageUrl"
                )
                var html = File(root, "articles/template.html").readText()
                for ((placeholder, field) in values) {
                    html = html.replace(placeholder, item.get(field)?.takeIf { it.isJsonPrimitive }?.asString ?: "")
                }
                withBaseUrl(html)
            }
        }
    }

    /** The first feed item with this uniqueID, looking into section cards' articles too. */
    fun findItem(uniqueId: String): JsonObject? {
        for (feed in feedFiles()) {
            for (element in JsonParser.parseString(feed.readText()).asJsonArray) {
                val item = element.asJsonObject
                if (item.get("uniqueID")?.asString == uniqueId && item.getAsJsonObject("cardInfo")?.get("section") == null) return item
                val articles = item.getAsJsonObject("cardInfo")?.getAsJsonObject("section")?.getAsJsonArray("articles")
                articles?.map { it.asJsonObject }?.firstOrNull { it.get("uniqueID")?.asString == uniqueId }?.let { return it }
            }
        }
        return null
    }

    private fun feedFiles(): List<File> =
        File(root, "feeds").listFiles { file -> file.name.endsWith(".json") }.orEmpty().sortedBy { it.name }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun contentType(name: String): String = when (name.substringAfterLast('.')) {
        "json" -> "application/json; charset=utf-8"
        "html" -> "text/html; charset=utf-8"
        "wav" -> "audio/wav"
        "mp3" -> "audio/mpeg"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    // Feed items that are not articles: they take no place among the feed's articles.
    private val nonArticleCards = setOf("Advert", "SectionGrid", "SectionRow", "SectionColumn", "SectionColumnAuthor")

    /** The feed items whose headline or summary holds the text, ignoring case; none for a blank text. */
    fun search(text: String): JsonArray {
        val results = JsonArray()
        if (text.isBlank()) return results
        val seen = mutableSetOf<String>()
        for (feed in feedFiles()) {
            var articleIndex = 0
            for (element in JsonParser.parseString(feed.readText()).asJsonArray) {
                val item = element.asJsonObject
                val cardInfo = item.getAsJsonObject("cardInfo")
                if (listOf("cardPhone", "cardTablet").any { cardInfo?.get(it)?.asString in nonArticleCards }) continue
                val matches = listOf("headline", "summary").any { item.get(it)?.asString?.contains(text, ignoreCase = true) == true }
                // An article that is in more than one feed is listed once, with its first feed.
                if (matches && seen.add(item.get("uniqueID")?.asString ?: "")) {
                    val result: JsonObject = item.deepCopy()
                    result.addProperty("articleFeedGuid", feed.name.removeSuffix(".json"))
                    result.addProperty("itemIndex", articleIndex)
                    results.add(result)
                }
                articleIndex++
            }
        }
        return results
    }

    /** Runs the server on its own until the process ends. */
    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Content server on ${configuredBaseUrl()} serving $root")
    }
}
