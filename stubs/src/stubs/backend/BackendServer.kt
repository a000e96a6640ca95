// The backend's stand-in (stubs/): not part of the app. Tests and the start command run it in the same JVM.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The backend's stand-in: an HTTP server on 127.0.0.1 serving /api/ (live system) and /api-test/
 * (test system), each from its own Store. Every route is the plain name the app's service
 * interfaces use (get_... reads, the rest writes); a request needs "Authorization: Token <token>"
 * of a user in users.json. Uploaded and seeded files (stubs/data/files) are served under /files/.
 * Start: `val server = BackendServer.start()` (port 0 = any free port), then
 * `System.setProperty("app.backend", server.url)`.
 */
class BackendServer private constructor(private val http: HttpServer) {

    val url: String get() = "http://127.0.0.1:${http.address.port}"
    val live = Store(url)
    val test = Store(url)
    private val files = HashMap<String, ByteArray>()
    private val started = System.currentTimeMillis()

    fun stop() = http.stop(0)

    class Req(val name: String, val store: Store, val user: JsonObject, val p: Map<String, String>, val file: Pair<String, ByteArray>?, val body: String)
    class Reply(val code: Int, val body: String, val type: String = "application/json; charset=utf-8")

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (e: Exception) {
            err(500, e.toString())
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        // The signing and identity-verification pages belong to another provider's web service; the stand-in serves
        // its own page at the address it handed out, and opening it (as the user's browser would) completes the step
        if (path.startsWith("/files/sign/") || path.startsWith("/files/verify/")) return page(path)
        if (path.startsWith("/files/")) {
            // uploads first, then the seeded files stubs/files/<name> on the class path
            val data = files[path] ?: javaClass.classLoader.getResourceAsStream("stubs$path")?.use { it.readBytes() }
                ?: return err(404, "Datei nicht gefunden")
            ex.responseHeaders.add("Content-Type", "application/octet-stream")
            ex.sendResponseHeaders(200, data.size.toLong())
            ex.responseBody.use { it.write(data) }
            return Reply(-1, "")
        }
        val store = when {
            path.startsWith("/api/") -> live
            path.startsWith("/api-test/") -> test
            else -> return err(404, "Unbekannte Adresse")
        }
        val name = path.substringAfterLast('/')
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Token ")?.trim()
        val user = store.find("users", "token", token)
        val raw = ex.requestBody.readBytes()
        val params = HashMap<String, String>()
        ex.requestURI.rawQuery?.let { params.putAll(form(it)) }
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var file: Pair<String, ByteArray>? = null
        when {
            type.startsWith("application/x-www-form-urlencoded") -> params.putAll(form(String(raw, Charsets.UTF_8)))
            type.startsWith("multipart/") -> file = multipart(raw, type.substringAfter("boundary=").trim('"'), params)
        }
        val handler = routes[name]
        val reply = when {
            user == null -> err(401, "Nicht angemeldet")
            handler == null -> err(404, "Unbekannter Aufruf $name")
            else -> handler(Req(name, store, user, params, file, String(raw, Charsets.UTF_8)))
        }
        count(store, name, reply.code)
        return reply
    }

    private fun page(path: String): Reply {
        val address = url + path
        val done = if (path.startsWith("/files/sign/")) {
            listOf(live, test).flatMap { it.list("reports") { r -> r.str("signing_url") == address } }.onEach { it.addProperty("signing_done", 1) }
        } else {
            listOf(live, test).flatMap { it.list("signme") { r -> r.str("verification_url") == address } }.onEach { it.addProperty("verified", true) }
        }
        if (done.isEmpty()) return err(404, "Seite nicht gefunden")
        val text = if (path.startsWith("/files/sign/")) "Das Protokoll ist unterschrieben." else "Die Identität ist bestätigt."
        return Reply(200, "<html><body><p>$text</p></body></html>", "text/html; charset=utf-8")
    }

    // API-call counts per route and answer code, read by get_noa_calls
    private fun count(store: Store, name: String, code: Int) {
        store.all("api_calls").add(obj("name" to name, "code" to code, "count" to 1, "at" to System.currentTimeMillis()))
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    // Text parts go into params, the one file part is returned as (file name, bytes)
    private fun multipart(raw: ByteArray, boundary: String, params: MutableMap<String, String>): Pair<String, ByteArray>? {
        val text = String(raw, Charsets.ISO_8859_1)
        var file: Pair<String, ByteArray>? = null
        for (part in text.split("--$boundary").drop(1).dropLast(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) file = fileName to content.toByteArray(Charsets.ISO_8859_1)
            else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
        return file
    }

    private fun json(e: JsonElement) = Reply(200, e.toString())
    private fun done() = Reply(200, "{}")
    private fun updated() = json(obj("updated" to true))

    private val routes = HashMap<String, (Req) -> Reply>()

    private fun on(vararg names: String, h: (Req) -> Reply) = names.forEach { routes[it] = h }

    private fun now() = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date())

    private fun Req.i(key: String) = p[key]?.toIntOrNull()

    private fun Req.ticket() = store.find("tickets", "ticket_id", p["ticket_id"])

    // Ticket lists carry the use case by its name; get_ticket carries the whole use-case object
    private fun listed(tickets: List<JsonObject>) = arr(tickets.map { t ->
        t.deepCopy().apply { (get("usecase") as? JsonObject)?.let { add("usecase", it.get("usecase")) } }
    })
    private fun Req.maintenance() = store.find("maintenances", "maintenance_id", p["maintenance_id"])

    // The object a call is about: ticket or maintenance, by which id the call carries
    // Defect tickets' documents, photos and comments are asked for under the parent's kind with the defect ticket's
    // own id, which no ticket or maintenance has
    private fun Req.target(): Pair<String, JsonObject?> {
        val type = if (p.containsKey("ticket_id")) "ticket" else "maintenance"
        val o = (if (type == "ticket") ticket() else maintenance())
            ?: store.find("mga", "mga_id", p["${type}_id"])?.let { obj("${type}_id" to it.int("mga_id")) }
        return type to o
    }

    private fun Req.of(resource: String, kind: String? = null) = target().let { (type, o) ->
        val id = if (type == "ticket") o?.str("ticket_id") else o?.str("maintenance_id")
        store.list(resource) { it.str("object_type") == type && it.str("object_id") == id && (kind == null || it.str("kind") == kind) }
    }

    private fun Req.set(o: JsonObject?, vararg pairs: Pair<String, Any?>): Reply {
        if (o == null) return err(404, "Nicht gefunden")
        val values = obj(*pairs)
        values.keySet().forEach { o.add(it, values.get(it)) }
        return updated()
    }

    // A status may only move forward; each change goes into the status log. flags: the flag of each status from 2 on;
    // 9 closes
    private fun Req.setStatus(o: JsonObject?, type: String, flags: List<String>): Reply {
        if (o == null) return err(404, "Nicht gefunden")
        val status = i("status") ?: return err(406, "Status fehlt")
        if (status < (o.int("status") ?: 0)) return Reply(409, obj("updated" to false, "error" to "Unzulässige Zurücksetzung").toString())
        o.addProperty("status", status)
        flags.getOrNull(status - 2)?.let { o.addProperty(it, 1) }
        if (status == 9) { o.addProperty("closed", 1); o.addProperty("resolved_at", now()) }
        log(type, o, status, p["comment"])
        return updated()
    }

    private fun Req.log(type: String, o: JsonObject, status: Int, text: String?) {
        val id = o.str("${type}_id")
        val title = store.find("status_titles", "status", status)?.str("title") ?: "Status $status"
        store.all("status_log").add(obj("object_type" to type, "object_id" to id, "status" to status, "title" to title,
            "subtitle" to listOfNotNull(now(), text?.takeIf { it.isNotBlank() }).joinToString(" · ")))
    }

    private fun Req.comment(subject: String?, text: String?, extra: JsonObject = JsonObject()): Reply {
        val (type, o) = target()
        if (o == null) return err(404, "Nicht gefunden")
        val c = obj("object_type" to type, "object_id" to o.str("${type}_id"), "title" to subject, "comment" to text,
            "creator_name" to listOfNotNull(user.str("first_name"), user.str("last_name")).joinToString(" "),
            "creator_phone" to user.str("mobile_number"), "creator_mail" to user.str("email"), "date" to now(), "sync_status" to 1)
        extra.keySet().forEach { c.add(it, extra.get(it)) }
        store.add("comments", "id", c)
        return done()
    }

    private fun Req.upload(kind: String): Reply {
        val (type, o) = target()
        val (fileName, bytes) = file ?: return err(406, "Keine Datei")
        if (o == null) return err(404, "Nicht gefunden")
        val d = store.add("documents", "id", obj("object_type" to type, "object_id" to o.str("${type}_id"), "kind" to kind,
            "note" to p["note"], "visibility" to i("visibility"), "date" to now()))
        val link = "$url/files/${d.str("id")}/${p["file_name"]?.takeIf { it.isNotBlank() } ?: fileName}"
        files[link.removePrefix(url)] = bytes
        d.addProperty("link", link); d.addProperty("url", link); d.addProperty("thumbnail_url", link); d.addProperty("description", link)
        return json(obj("created" to true, "document_id" to d.int("id"), "document_url" to link))
    }

    private fun Req.deleteDocument(kind: String, idKey: String): Reply {
        val id = p[idKey]
        val gone = store.remove("documents") { it.str("id") == id && it.str("kind") == kind }
        return if (gone == 0) err(404, "Nicht gefunden") else done()
    }

    private fun Req.titles(resource: String): Reply = json(arr(store.list(resource)))

    // {"<category>": [..]} in the order of the data file
    private fun grouped(items: List<JsonObject>, key: String, value: (JsonObject) -> JsonElement): JsonObject {
        val out = JsonObject()
        for (item in items) {
            val k = item.str(key) ?: ""
            if (!out.has(k)) out.add(k, JsonArray())
            out.getAsJsonArray(k).add(value(item))
        }
        return out
    }

    private fun Req.mgaGroups(): Reply {
        val (type, o) = target()
        val mine = store.list("mga") { it.str("object_type") == type && it.str("object_id") == o?.str("${type}_id") }
        return json(arr(mine.groupBy { it.str("event_id") }.map { (eventId, list) ->
            obj("id" to eventId?.toIntOrNull(), "event_id" to eventId?.toIntOrNull(), "event_group_name" to list.first().str("event_group_name"), "mga_list" to arr(list))
        }))
    }

    private fun Req.createMga(): Reply {
        val (type, o) = target()
        if (o == null) return err(404, "Nicht gefunden")
        val title = p["title"]
        if (title.isNullOrBlank()) return err(406, "Titel fehlt")
        val level = i("severity_level") ?: 0
        if (level !in 1..5) return err(406, "Ungültige Priorität")
        val mga = store.add("mga", "mga_id", first = MGA_IDS, item = obj("object_type" to type, "object_id" to o.str("${type}_id"), "event_id" to 0,
            "event_group_name" to "Neu", "title" to title, "description" to p["description"], "owner" to o.int("${type}_owner"),
            "ticket_creator" to obj("name" to p["creator"]), "severity_level" to level, "creation_date" to now(), "assignee_area" to p["assignee_area"],
            "region" to p["region"], "item_id" to i("item_id"), "block" to p["block"], "solved" to p["solved"], "status" to 0,
            "visibility" to i("visibility"), "level" to i("level"),
            // The site and kind of the ticket or maintenance it is created for
            "site_id" to o.get("site_id"), "site_id_owner" to o.str("site_id_owner"), "ticket_type_string" to o.str("ticket_type_string")))
        mga.addProperty("ticket_number", "MGA-" + mga.str("mga_id"))
        return done()
    }

    init {
        val ticketFlags = listOf("ticket_accepted", "drive_started", "on_site")
        val maintenanceFlags = listOf("maintenance_accepted", "drive_started", "on_site")

        // Tickets
        on("get_my_tickets") { r ->
            // eta: only tickets whose ETA lies within the next eta hours
            val eta = r.i("eta") ?: 0
            val format = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY)
            val until = System.currentTimeMillis() + eta * 3_600_000L
            fun within(t: JsonObject) = runCatching { format.parse(t.str("assigned_to_eta")).time in System.currentTimeMillis()..until }.getOrDefault(false)
            json(listed(r.store.list("tickets") {
                it.str("assigned_to") == r.user.str("email") && it.int("closed") != 1 && (eta == 0 || within(it))
            }))
        }
        on("get_ticket_history") { r ->
            val own = r.i("technician") == 1
            json(listed(r.store.list("tickets") { it.int("closed") == 1 && (!own || it.str("assigned_to") == r.user.str("email")) }
                .sortedByDescending { it.int("ticket_id") }.take(r.i("count") ?: 25)))
        }
        on("get_ticket") { r -> r.ticket()?.let { json(it) } ?: err(404, "Ticket nicht gefunden") }
        on("get_ticket_id_from_number") { r ->
            val n = r.p["number"]
            json(obj("ticket_id" to (r.store.list("tickets") { it.str("ticket_number") == n || it.str("ticket_number_creator") == n }.firstOrNull()?.int("ticket_id") ?: -1)))
        }
        on("get_ticket_contact_person") { r -> r.ticket()?.get("contact")?.let { json(it) } ?: err(404, "Kein Ansprechpartner") }
        on("get_maintenance_contact_person") { r -> r.maintenance()?.get("contact")?.let { json(it) } ?: err(404, "Kein Ansprechpartner") }
        on("get_ticket_alarms") { r -> json(arr(r.store.list("alarms") { it.str("ticket_id") == r.p["ticket_id"] })) }
        on("get_ticket_status_values", "get_maintenance_status_values") { r -> json(arr(r.of("status_log"))) }
        on("get_ticket_reload") { r ->
            val t = r.ticket() ?: return@on err(404, "Ticket nicht gefunden")
            val reload = t.str("reload") == "true"
            t.addProperty("reload", false)
            json(obj("reload" to reload))
        }
        on("set_reason_for_delay") { r -> r.set(r.ticket(), "delay_reason_id" to r.i("reason_id"), "delay_reason" to r.p["reason"]) }
        on("get_show_reason_for_delay") { r -> json(obj("reason_visible" to (r.ticket()?.str("delayed") == "true"))) }
        on("get_reasons_for_delay") { r -> json(grouped(r.store.list("delay_reasons"), "category") { obj("id" to it.int("id"), "reason" to it.str("reason")) }) }
        on("get_ticket_mga_count", "get_maintenance_mga_count") { r ->
            val (type, o) = r.target()
            json(obj("mga_count" to r.store.list("mga") { it.str("object_type") == type && it.str("object_id") == o?.str("${type}_id") }.size))
        }
        on("set_ticket_final_answer_questions") { r -> r.set(r.ticket(), "answer_1" to (r.p["answer_1"] == "true"), "answer_2" to (r.p["answer_2"] == "true")) }
        on("set_ticket_material_provided_by") { r -> r.set(r.ticket(), "material_provided_by_type" to r.i("value_type"), "material_provided_by" to r.p["value"]) }
        on("set_ticket_missing_spare_parts") { r -> r.set(r.ticket(), "missing_spare_parts" to r.p["text"]) }
        on("set_needed_spare_parts") { r -> r.set(r.ticket(), "needed_spare_parts" to (if (r.i("value") == 1) 1 else 0), "set_needed_spare_parts" to 1) }
        on("set_material_complete") { r -> r.set(r.ticket(), "material_complete" to (if (r.i("value") == 1) 1 else 0), "set_material_complete" to 1) }
        on("get_fixed_date_blocker") { r -> json(obj("blocker" to (r.ticket()?.int("blocker") ?: -1))) }
        on("get_show_fixed_date_blocker") { r -> json(obj("blocker_visible" to !r.ticket()?.str("fixed_date").isNullOrBlank())) }
        on("set_fixed_date_blocker") { r ->
            val t = r.ticket() ?: return@on err(404, "Ticket nicht gefunden")
            t.addProperty("blocker", r.i("blocker") ?: -1)
            json(obj("done" to true))
        }
        on("request_ticket_assignment", "request_maintenance_appointment") { r ->
            val (type, o) = r.target()
            if (o == null) return@on err(404, "Nicht gefunden")
            r.store.add("requests", "id", obj("object_type" to type, "object_id" to o.str("${type}_id"), "user" to r.user.str("email"),
                "comment" to r.p["comment"], "date_time" to r.p["date_time"]))
            done()
        }
        on("reject_ticket", "reject_maintenance", "set_ticket_prevention") { r ->
            val (type, o) = r.target()
            if (o == null) return@on err(404, "Nicht gefunden")
            val prevention = r.name == "set_ticket_prevention"
            val titles = if (prevention) "ticket_prevention_titles" else "${type}_reject_titles"
            val title = r.store.find(titles, "id", r.p["title_id"]) ?: return@on err(406, "Unbekannter Grund")
            // A rejected ticket or maintenance leaves the user's list
            if (!prevention) o.add("assigned_to", null)
            r.comment(title.str("text"), r.p["text"])
        }
        on("set_sla_comment") { r -> r.comment("SLA", r.p["text"]) }
        on("set_ticket_no_fault", "set_maintenance_no_fault") { r -> r.comment("Kein Fehler", r.p["text"]) }
        // The site with the tickets open there
        on("get_site_details") { r ->
            val site = r.store.find("sites", "site_id", r.p["site_id"]) ?: return@on err(404, "Standort nicht gefunden")
            json(site.deepCopy().apply { add("tickets", listed(r.store.list("tickets") { it.str("site_id_owner") == site.str("site_id_owner") && it.int("closed") != 1 })) })
        }
        on("get_site_images") { r ->
            val site = r.store.find("sites", "site_id", r.p["site_id"]) ?: return@on err(404, "Standort nicht gefunden")
            json(obj("images" to (site.get("images") ?: JsonArray())))
        }
        // One access description, found by its id among the sites' entries, takes the edited texts
        on("set_site_access_description") { r ->
            val entry = r.store.list("sites").flatMap { s -> s.getAsJsonArray("access_description")?.map { it.asJsonObject } ?: emptyList() }
                .firstOrNull { it.str("id") == r.p["id"] }
            r.set(entry, *listOf("directions", "notes", "key_safe", "access", "access_road", "contact", "intern_comment").map { it to r.p[it] }.toTypedArray())
        }
        on("get_ticket_files", "get_maintenance_files") { r -> json(arr(r.of("documents", "file"))) }
        on("get_ticket_images", "get_maintenance_images") { r -> json(arr(r.of("documents", "image"))) }
        on("upload_ticket_file", "upload_maintenance_file") { r -> r.upload("file") }
        on("upload_ticket_image", "upload_maintenance_image") { r -> r.upload("image") }
        on("delete_ticket_file", "delete_maintenance_file") { r -> r.deleteDocument("file", "file_id") }
        on("delete_ticket_image", "delete_maintenance_image") { r -> r.deleteDocument("image", "image_id") }
        on("get_ticket_comments", "get_maintenance_comments") { r -> json(arr(r.of("comments"))) }
        on("get_ticket_comment_subjects") { r -> json(arr(r.store.list("comment_subjects") { it.str("object_type") == "ticket" })) }
        on("get_maintenance_comment_subjects") { r -> json(arr(r.store.list("comment_subjects") { it.str("object_type") == "maintenance" })) }
        on("set_ticket_comment", "set_maintenance_comment") { r ->
            if (r.p["comment"].isNullOrBlank()) err(406, "Kommentar fehlt")
            else r.comment(r.p["subject"], r.p["comment"], obj("visibility" to r.i("visibility"), "subject_id" to r.i("subject_id")))
        }
        on("set_ticket_comment_with_timestamp") { r ->
            r.comment(r.p["subject"], "Termin ${r.p["date_time"]}, Kontakt ${r.p["contact_name"]}",
                obj("visibility" to r.i("visibility"), "subject_id" to r.i("subject_id"), "appointment" to r.p["date_time"],
                    "customer_reached" to r.i("customer_reached"), "appointment_ok" to r.i("appointment_ok")))
        }
        on("get_ticket_mga", "get_maintenance_mga") { r -> r.mgaGroups() }
        on("get_mga_details") { r -> r.store.find("mga", "mga_id", r.p["mga_id"])?.let { json(it) } ?: err(404, "Mangelticket nicht gefunden") }
        on("update_mga_severity_level") { r ->
            val level = r.i("severity_level") ?: 0
            if (level !in 1..5) return@on err(406, "Ungültige Priorität")
            r.set(r.store.find("mga", "mga_id", r.p["mga_id"]), "severity_level" to level, "severity_comment" to r.p["comment"])
        }
        on("create_mga_ticket") { r -> r.createMga() }

        // Ticket status
        on("set_ticket_status") { r -> r.setStatus(r.ticket(), "ticket", ticketFlags) }
        on("get_ticket_status") { r -> r.ticket()?.let { json(it) } ?: err(404, "Ticket nicht gefunden") }
        on("set_ticket_access_possible") { r -> r.set(r.ticket(), "access_possible" to r.i("value"), "set_access_possible" to 1) }
        on("set_ticket_access_clarified") { r -> r.set(r.ticket(), "access_clarified" to r.i("value"), "set_access_clarified" to 1) }
        on("set_ticket_not_resolved", "set_ticket_resolved", "set_ticket_workaround") { r ->
            val t = r.ticket() ?: return@on err(404, "Ticket nicht gefunden")
            if (r.p["title"].isNullOrBlank()) return@on err(406, "Titel fehlt")
            val flag = when {
                r.p.containsKey("workaround") -> "ticket_workaround"
                r.p.containsKey("how_repaired") -> "ticket_solved"
                else -> "ticket_not_solved"
            }
            t.addProperty(flag, 1)
            // The app reads a workaround as a cleared fault: it opens step 6 from ticket_solved.
            if (flag == "ticket_workaround") t.addProperty("ticket_solved", 1)
            t.add("solution", obj(*r.p.filterKeys { it != "ticket_id" }.map { it.key to it.value }.toTypedArray()))
            r.log("ticket", t, t.int("status") ?: 0, r.p["title"])
            updated()
        }
        on("register_ticket") { r ->
            val t = r.ticket() ?: return@on Reply(404, obj("registrated" to false, "error" to "Ticket nicht gefunden").toString())
            t.addProperty("registered", true)
            t.addProperty("solving_started", 1)
            json(obj("registrated" to true))
        }

        // Maintenances
        on("get_maintenance") { r -> r.maintenance()?.let { json(it) } ?: err(404, "Wartung nicht gefunden") }
        on("get_maintenance_access_status") { r -> r.maintenance()?.let { json(it) } ?: err(404, "Wartung nicht gefunden") }
        on("get_maintenance_status") { r -> r.maintenance()?.let { json(it) } ?: err(404, "Wartung nicht gefunden") }
        on("set_maintenance_status") { r -> r.setStatus(r.maintenance(), "maintenance", maintenanceFlags) }
        on("set_maintenance_resolved") { r -> r.set(r.maintenance(), "maintenance_solved" to 1, "resolve_value" to r.p["value"]) }
        on("set_maintenance_protocols_finished") { r -> r.set(r.maintenance(), "protocols_finished" to 1) }
        // Open maintenances (status below 9, the close) and finished ones, grouped per planned calendar week
        fun plans(items: List<JsonObject>) = arr(items.groupBy { it.int("plan_year") to it.int("plan_cw") }.map { (plan, list) ->
            obj("plan_year" to plan.first, "plan_cw" to plan.second, "maintenances" to arr(list)) })
        on("get_my_maintenances") { r -> json(plans(r.store.list("maintenances") { it.str("assigned_to") == r.user.str("email") && (it.int("status") ?: 0) < 9 })) }
        on("get_maintenance_history") { r -> json(plans(r.store.list("maintenances") { (it.int("status") ?: 0) >= 9 })) }
        on("set_maintenance_access_possible") { r -> r.set(r.maintenance(), "access_possible" to r.i("value"), "set_access_possible" to 1) }
        on("set_maintenance_access_clarified") { r -> r.set(r.maintenance(), "access_clarified" to r.i("value"), "set_access_clarified" to 1) }
        on("register_maintenance") { r ->
            val m = r.maintenance() ?: return@on Reply(404, obj("registrated" to false, "error" to "Wartung nicht gefunden").toString())
            m.addProperty("registered", 1)
            m.addProperty("solving_started", 1)
            json(obj("registrated" to true))
        }
        on("deregister_maintenance") { r ->
            val m = r.maintenance() ?: return@on Reply(404, obj("deregistrated" to false, "error" to "Wartung nicht gefunden").toString())
            if (m.int("registered") != 1) return@on Reply(406, obj("deregistrated" to false, "error" to "Nicht angemeldet").toString())
            m.addProperty("registered", 0)
            json(obj("deregistrated" to true))
        }
        on("get_mga_info") { r -> Reply(200, arr(r.store.list("mga_info").map { obj("t" to it.str("text")).get("t") }).toString(), "text/plain; charset=utf-8") }
        on("get_checklists") { r -> json(arr(r.store.list("checklists") { it.str("maintenance_id") == r.p["maintenance_id"] })) }
        on("get_checklist_templates") { r -> json(arr(r.store.list("checklist_templates"))) }
        on("create_checklist") { r ->
            val m = r.maintenance() ?: return@on err(404, "Wartung nicht gefunden")
            // The new checklist is a copy of the template that owns the sent item ids, with the sent answers; its
            // items get ids of their own
            val answers = JsonParser.parseString(r.body).let { if (it.isJsonArray) it.asJsonArray else JsonArray().apply { add(it) } }.map { it.asJsonObject }
            val sent = answers.mapNotNull { it.str("item_id") }.toSet()
            val template = r.store.list("checklist_templates").firstOrNull { t -> templateItems(t).any { it.str("item_id") in sent } }
                ?: return@on err(406, "Keine Vorlage zu den Punkten")
            val c = template.deepCopy()
            var next = (checklistItems(r.store, null).mapNotNull { it.int("item_id") }.maxOrNull() ?: 0) + 1
            for (item in templateItems(c)) {
                answers.firstOrNull { it.str("item_id") == item.str("item_id") }?.let { a -> a.keySet().filter { it != "item_id" }.forEach { item.add(it, a.get(it)) } }
                item.addProperty("item_id", next++)
            }
            c.remove("checklist_id")
            c.addProperty("maintenance_id", m.int("maintenance_id"))
            json(r.store.add("checklists", "checklist_id", c))
        }
        on("delete_checklist") { r ->
            val gone = r.store.remove("checklists") { it.str("maintenance_id") == r.p["maintenance_id"] && it.str("checklist_id") == r.p["checklist_id"] }
            if (gone == 0) err(404, "Checkliste nicht gefunden") else done()
        }
        on("set_checklist_items") { r ->
            val values = JsonParser.parseString(r.body).asJsonArray.map { it.asJsonObject }
            var changed = 0
            for (item in checklistItems(r.store, r.p["maintenance_id"])) values.firstOrNull { it.str("item_id") == item.str("item_id") }?.let { v ->
                v.keySet().filter { it != "item_id" }.forEach { item.add(it, v.get(it)) }; changed++
            }
            if (changed == 0) err(404, "Keine Punkte gefunden") else updated()
        }
        // Attachments of checklist points: documents of the maintenance of their own kind, answered with their number
        on("upload_checklist_attachment") { r -> r.upload("checklist_attachment") }
        on("get_checklist_attachment") { r ->
            r.store.list("documents") { it.str("id") == r.p["attachment_id"] && it.str("kind") == "checklist_attachment" }.firstOrNull()?.let { json(it) }
                ?: err(404, "Anhang nicht gefunden")
        }
        on("delete_checklist_attachment") { r -> r.deleteDocument("checklist_attachment", "attachment_id") }
        on("delete_checklist_item") { r ->
            val item = checklistItems(r.store, null).firstOrNull { it.str("item_id") == r.p["item_id"] } ?: return@on err(404, "Punkt nicht gefunden")
            item.add("value", null); item.add("comment", null)
            updated()
        }
        on("get_maintenance_reject_titles") { r -> r.titles("maintenance_reject_titles") }
        on("get_maintenance_reports") { r -> json(arr(r.store.list("reports") { it.str("maintenance_id") == r.p["maintenance_id"] })) }
        on("send_report") { r -> r.set(r.store.find("reports", "id", r.p["report_id"]), "sent" to 1).let { if (it.code == 200) done() else it } }
        on("delete_report") { r -> if (r.store.remove("reports") { it.str("id") == r.p["report_id"] } == 0) err(404, "Bericht nicht gefunden") else done() }
        on("start_signing") { r ->
            val report = r.store.find("reports", "id", r.p["report_id"]) ?: return@on err(404, "Bericht nicht gefunden")
            report.addProperty("signing_url", "$url/files/sign/${report.str("id")}")
            done()
        }
        on("get_signing_url") { r -> json(obj("url" to r.store.find("reports", "id", r.p["report_id"])?.str("signing_url"))) }

        // Lookups by route
        on("get_fs_resolved_response_titles", "get_fs_workaround_response_titles", "get_fs_not_resolved_response_titles") { r ->
            json(grouped(r.store.list("fs_titles") { it.str("route") == r.name }, "category") { obj("t" to it.str("title")).get("t") })
        }
        on("get_ticket_prevention_titles") { r -> r.titles("ticket_prevention_titles") }
        on("get_ticket_reject_titles") { r -> r.titles("ticket_reject_titles") }

        // App
        on("get_sts_version_infos") { r -> json(JsonObject().apply { r.store.list("versions").forEach { add(it.str("name"), obj("version" to it.int("version"))) } }) }
        on("get_sts_change_log") { r ->
            val lang = r.p["language"] ?: "de"
            json(obj("change_log" to arr(r.store.list("change_log") { (it.str("language") ?: "de") == lang })))
        }
        on("set_feedback") { r ->
            if (r.p["message"].isNullOrBlank()) return@on err(406, "Nachricht fehlt")
            r.store.add("feedback", "id", obj("subject" to r.p["subject"], "message" to r.p["message"], "area" to r.i("area"), "user" to r.user.str("email"), "date" to now()))
            done()
        }
        on("get_health_check") { r -> json(JsonObject().apply { r.store.list("health").forEach { addProperty(it.str("name"), it.str("status")) } }) }
        on("get_noa_calls") { r ->
            val since = System.currentTimeMillis() - (r.i("hours") ?: 1) * 3_600_000L
            val recent = r.store.list("api_calls") { (it.str("at")?.toLongOrNull() ?: (started - (it.int("hours_ago") ?: 0) * 3_600_000L)) >= since }
            json(arr(recent.groupBy { it.str("name") }.map { (name, calls) ->
                obj("name" to name, "responses" to arr(calls.groupBy { it.int("code") }.map { (code, c) -> obj("code" to code, "count" to c.sumOf { it.int("count") ?: 1 }) }))
            }))
        }
        on("get_mga_assignee_areas") { r -> json(arr(r.store.list("mga_areas") { it.str("for") == r.target().first }.map { obj("t" to it.str("name")).get("t") })) }
        on("get_regions") { r -> json(arr(r.store.list("regions").map { obj("t" to it.str("name")).get("t") })) }
        on("get_mga_response_titles") { r ->
            val out = JsonObject()
            r.store.list("mga_titles").groupBy { it.str("category") ?: "" }.forEach { (cat, items) ->
                out.add(cat, grouped(items, "heading") { obj("t" to it.str("title")).get("t") })
            }
            json(out)
        }
        on("get_mga_response_titles_maintenances") { r -> json(arr(r.store.list("mga_titles_maintenance"))) }

        // Notifications
        fun mine(r: Req) = r.store.list("notifications") { it.str("user") == r.user.str("email") }
        on("get_notifications") { r -> json(arr(mine(r))) }
        on("get_unread_notification_count") { r -> json(obj("count" to mine(r).count { it.int("seen") != 1 })) }
        on("set_notification_seen") { r ->
            val n = mine(r).firstOrNull { it.str("id") == r.p["notification_id"] } ?: return@on err(404, "Benachrichtigung nicht gefunden")
            n.addProperty("seen", 1); done()
        }
        on("delete_notification") { r ->
            if (r.store.remove("notifications") { it.str("user") == r.user.str("email") && it.str("id") == r.p["notification_id"] } == 0) err(404, "Benachrichtigung nicht gefunden") else done()
        }
        on("delete_all_notifications") { r -> r.store.remove("notifications") { it.str("user") == r.user.str("email") }; done() }

        on("set_gps_position") { r ->
            val lat = r.p["latitude"]?.toDoubleOrNull() ?: return@on err(406, "Position fehlt")
            val lon = r.p["longitude"]?.toDoubleOrNull() ?: return@on err(406, "Position fehlt")
            r.set(r.user, "latitude" to lat, "longitude" to lon, "gps_time" to now())
        }

        // Sign-me (state per user)
        fun signMe(r: Req) = r.store.find("signme", "user", r.user.str("email"))
            ?: obj("user" to r.user.str("email"), "registrated" to false, "verified" to false).also { r.store.all("signme").add(it) }
        // The status word follows the record: a sent registration is answered as pending once and confirmed with that
        // answer (the provider's confirmation), a verification under way until its page is opened
        on("get_signme_status") { r ->
            val s = signMe(r)
            val answer = s.deepCopy()
            val word = when {
                s.str("registration_sent") == "true" -> "REGISTRATION_PENDING".also { s.remove("registration_sent"); s.addProperty("registrated", true) }
                s.str("registrated") != "true" -> "NOT_KNOWN"
                s.str("verification_url") != null && s.str("verified") != "true" -> "LAWFULLY_VERIFIED_REQUESTED"
                else -> null
            }
            word?.let { answer.addProperty("status", it) }
            json(answer)
        }
        on("get_signme_country_codes") { r -> json(arr(r.store.list("country_codes"))) }
        on("signme_registration") { r ->
            val missing = listOf("first_name", "last_name", "birth_date", "street", "zip", "city", "country_code", "mobile", "password").filter { r.p[it].isNullOrBlank() }
            if (missing.isNotEmpty()) return@on err(406, "Angaben fehlen: " + missing.joinToString())
            val s = signMe(r)
            r.p.filterKeys { it != "password" }.forEach { (k, v) -> s.addProperty(k, v) }
            s.addProperty("registration_sent", true)
            done()
        }
        on("start_signme_verification") { r ->
            val s = signMe(r)
            if (s.str("registrated") != "true") return@on err(406, "Nicht registriert")
            s.addProperty("verification_url", "$url/files/verify/${UUID.randomUUID()}")
            done()
        }
        on("get_signme_verification_url") { r -> json(obj("url" to signMe(r).str("verification_url"))) }

        // Absences
        // Entries by day ("dd.MM.yyyy") and start time ("HH:mm"), however they were stored
        fun byDay(entries: List<JsonObject>) = entries.sortedBy { e -> (e.str("date") ?: "").split(".").reversed().joinToString("") + (e.str("start_time") ?: "") }
        on("get_absences") { r ->
            json(arr(byDay(r.store.list("absences")).groupBy { it.str("date") }.map { (date, e) -> obj("date" to date, "entries" to arr(e)) }))
        }
        on("get_absence_status") { r -> json(obj("active" to (r.user.str("duty_plan") == "true"))) }
        // New and edited absences belong to the user and wait for approval; others' entries may not be changed
        fun userName(r: Req) = listOfNotNull(r.user.str("first_name"), r.user.str("last_name")).joinToString(" ")
        fun absenceValues(r: Req): List<Pair<String, Any?>>? {
            if (listOf("date", "title", "start_time", "end_time").any { r.p[it].isNullOrBlank() }) return null
            val title = r.p["title"]!!.trim()
            val same = r.store.list("absences") { it.str("title") == title }.firstOrNull()
            return listOf("date" to r.p["date"], "title" to title, "start_time" to r.p["start_time"], "end_time" to r.p["end_time"],
                "service_short" to (same?.str("service_short") ?: title.take(1).uppercase()), "service_color" to (same?.str("service_color") ?: "#9E9E9E"),
                "approved" to false, "approved_by" to null)
        }
        fun ownAbsence(r: Req): JsonObject? = r.store.find("absences", "id", r.p["absence_id"])
        on("create_absence") { r ->
            val values = absenceValues(r) ?: return@on err(406, "Angaben fehlen")
            r.store.add("absences", "id", obj("name" to userName(r), *values.toTypedArray()))
            done()
        }
        on("update_absence") { r ->
            val a = ownAbsence(r) ?: return@on err(404, "Abwesenheit nicht gefunden")
            if (a.str("name") != userName(r)) return@on err(403, "Fremde Abwesenheit")
            val values = absenceValues(r) ?: return@on err(406, "Angaben fehlen")
            r.set(a, *values.toTypedArray())
        }
        on("delete_absence") { r ->
            val a = ownAbsence(r) ?: return@on err(404, "Abwesenheit nicht gefunden")
            if (a.str("name") != userName(r)) return@on err(403, "Fremde Abwesenheit")
            r.store.remove("absences") { it === a }
            done()
        }
        on("get_shift_plan") { r ->
            json(arr(byDay(r.store.list("shift_plan")).groupBy { it.str("date") }.map { (date, e) -> obj("date" to date, "entries" to arr(e)) }))
        }

        // Account
        on("get_shop_token") { r ->
            val token = UUID.randomUUID().toString()
            r.store.all("shop_tokens").add(obj("token" to token, "user" to r.user.str("email")))
            json(obj("token" to token))
        }
        on("get_simulation") { r -> if (r.user.str("simulation") == "true") done() else err(403, "Kein Simulationszugang") }
    }

    private fun checklistItems(store: Store, maintenanceId: String?): List<JsonObject> =
        store.list("checklists") { maintenanceId == null || it.str("maintenance_id") == maintenanceId }.flatMap { templateItems(it) }

    private fun templateItems(c: JsonObject): List<JsonObject> =
        (c.getAsJsonArray("groups") ?: JsonArray()).flatMap { g -> (g.asJsonObject.getAsJsonArray("items") ?: JsonArray()).map { it.asJsonObject } }

    companion object {
        // Defect tickets are numbered from here, apart from the ids of tickets and maintenances
        const val MGA_IDS = 5001

        fun err(code: Int, message: String) = Reply(code, obj("error" to message).toString())

        // port 0: any free port
        fun start(port: Int = 0): BackendServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = BackendServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8089)
            println("Stand-in backend: ${server.url}")
        }
    }
}
