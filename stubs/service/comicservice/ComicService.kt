// Stand-in for the comic web service: serves stubs/comics.json on 127.0.0.1 for tests and the start command.
package comicservice

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class ComicService(dataFile: File = File("stubs/comics.json")) {
    private data class Series(
        val seriesId: String,
        val title: String,
        val alias: String,
        val description: String,
        val status: String,
        val updateInfo: String,
        val collectionCount: Int,
        val episodeCount: Int,
    )

    private data class Chapter(val id: String, val number: String, val pages: Int)

    private data class ChapterInfo(val id: String, val number: String)

    private data class ComicData(
        val series: List<Series> = emptyList(),
        val collections: Map<String, List<String>> = emptyMap(),
        val chapters: Map<String, List<Chapter>> = emptyMap(),
    )

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: ComicData = gson.fromJson(dataFile.readText(), ComicData::class.java)
    private val seriesById = data.series.associateBy { it.seriesId }
    private val chapterList = data.chapters.values.flatten()
    private val chapterById = chapterList.associateBy { it.id }
    private var server: HttpServer? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "ComicService not started" }.address.port}"

    fun start(): ComicService {
        val address = InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)
        server = HttpServer.create(address, 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = route(exchange.requestURI.path) ?: Reply(404, JSON, gson.toJson(mapOf("error" to "not found")).toByteArray())
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(path: String): Reply? {
        if (!path.startsWith(PREFIX)) return null
        val parts = path.removePrefix(PREFIX).split('/', limit = 3)
        val key = parts.getOrNull(1) ?: return null
        val rest = parts.getOrNull(2)
        return when (parts[0]) {
            "collections" -> data.collections[key]?.takeIf { rest == null }
                ?.let { ids -> json(ids.mapNotNull { seriesById[it] }) }
            "series" -> seriesById[key]?.let { seriesRoute(it, rest) }
            "chapters" -> chapterById[key]?.let { chapterRoute(it, rest) }
            else -> null
        }
    }

    private fun seriesRoute(series: Series, rest: String?): Reply? = when (rest) {
        null -> json(series)
        "thumbnail" -> png(60, 80, data.series.indexOf(series))
        "chapters" -> json(data.chapters[series.seriesId].orEmpty().map { ChapterInfo(it.id, it.number) })
        else -> null
    }

    private fun chapterRoute(chapter: Chapter, rest: String?): Reply? {
        if (rest == "pages") return json((1..chapter.pages).map { "$baseUrl${PREFIX}chapters/${chapter.id}/pages/$it.png" })
        val n = rest?.removePrefix("pages/")?.removeSuffix(".png")?.toIntOrNull() ?: return null
        if (rest != "pages/$n.png" || n !in 1..chapter.pages) return null
        val pagesBefore = chapterList.takeWhile { it.id != chapter.id }.sumOf { it.pages }
        return png(80, 120, pagesBefore + n - 1)
    }

    private fun json(value: Any): Reply = Reply(200, JSON, gson.toJson(value).toByteArray(Charsets.UTF_8))

    // Solid colour picked by [index]: series position in the file, or page number across all chapters.
    private fun png(width: Int, height: Int, index: Int): Reply {
        val rgb = PALETTE[index.mod(PALETTE.size)]
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, width, height, IntArray(width * height) { rgb }, 0, width)
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Reply(200, "image/png", out.toByteArray())
    }

    private companion object {
        const val PREFIX = "/api/v1/"
        const val JSON = "application/json; charset=utf-8"

        // The 24 non-grey cells of a 3x3x3 RGB grid, stepped by 10 so neighbours differ in several channels.
        val PALETTE: List<Int> = (0 until 27).map { it * 10 % 27 }.filter { it % 13 != 0 }.map { cell ->
            val level = intArrayOf(0x30, 0x90, 0xF0)
            (level[cell / 9] shl 16) or (level[cell / 3 % 3] shl 8) or level[cell % 3]
        }
    }
}
