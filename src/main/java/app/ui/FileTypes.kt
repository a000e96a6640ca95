/*
 * Holds a fixed table that pairs file extensions with MIME type strings, kept in a companion
 * object so it is shared without creating an instance. Every other member reads this one table. A
 * private getter projects the extension names, which the known-file check scans. Two public
 * getters project the MIME strings and a comma-joined list of extensions. Each getter rebuilds its
 * result on every access, so changes made to the mutable list show up in later calls.
 */
package app.ui

import java.io.File

class FileTypes {
    companion object {
        /**
         * Public and mutable. Extensions are stored without a dot and compared case-sensitively.
         * Several extensions share one MIME string (log, txt and def all map to text/plain), so
         * positions in mimeTypes line up with this list but its values are not unique.
         */
        val types: ArrayList<MimeFile> = arrayListOf(
            MimeFile("7z", "application/x-7z-compressed"),
            MimeFile("aspx", "text/aspdotnet"),
            MimeFile("bak", "application/bak"),
            MimeFile("cap", "application/vnd.tcpdump.pcap"),
            MimeFile("cfg", "application/cfg"),
            MimeFile("csv", "text/csv"),
            MimeFile("dat", "application/dat"),
            MimeFile("db", "application/octet-stream"),
            MimeFile("def", "text/plain"),
            MimeFile("diff", "text/x-diff"),
            MimeFile("doc", "application/msword"),
            MimeFile(
                "docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            ),
            MimeFile("dwg", "image/vnd.dwg"),
            MimeFile("dxf", "image/vnd.dxf"),
            MimeFile("eml", "message/rfc822"),
            MimeFile("gif", "image/gif"),
            MimeFile("gz", "application/gzip"),
            MimeFile("isa", "application/isa"),
            MimeFile("jpeg", "image/jpeg"),
            MimeFile("jpg", "image/jpg"),
            MimeFile("json", "application/json"),
            MimeFile("log", "text/plain"),
            MimeFile("mht", "application/vnd.sealed.mht"),
            MimeFile("mml", "application/mml"),
            MimeFile("mos", "image/x-raw"),
            MimeFile("mp4", "video/mp4"),
            MimeFile("mpp", "application/vnd.ms-project"),
            MimeFile("msg", "application/x-msg"),
            MimeFile("ndx", "application/octet-stream"),
            MimeFile("net", "application/octet-stream"),
            MimeFile("odt", "application/vnd.oasis.opendocument.text"),
            MimeFile("out", "application/out"),
            MimeFile("par", "text/plain-bas"),
            MimeFile("pcap", "application/octet-stream"),
            MimeFile("pcapng", "application/octet-stream"),
            MimeFile("pdf", "application/pdf"),
            MimeFile("pem", "application/pem"),
            MimeFile("png", "image/png"),
            MimeFile("ppt", "application/vnd.ms-powerpoint"),
            MimeFile(
                "pptx",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            ),
            MimeFile("properties", "text/properties"),
            MimeFile("rar", "application/x-rar-compressed"),
            MimeFile("rtf", "application/rtf"),
            MimeFile("sql", "text/x-sql"),
            MimeFile("tar", "application/x-tar"),
            MimeFile("tif", "image/tif"),
            MimeFile("txt", "text/plain"),
            MimeFile("vsd", "application/vnd.visio"),
            MimeFile("vsdx", "application/vnd.visio2013"),
            MimeFile("wav", "audio/x-wav"),
            MimeFile("wv", "video/x-ms-wv"),
            MimeFile("xia", "application/octet-stream"),
            MimeFile("xls", "application/vnd.ms-excel"),
            MimeFile("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12"),
            MimeFile("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12"),
            MimeFile(
                "xlsx",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            ),
            MimeFile("xml", "application/xml"),
            MimeFile("zip", "application/zip"),
        )

        private val extensions: Array<String>
            get() {
                // A new array is built on each read. isKnownFile reads it once per call, because
                // the for loop evaluates its range a single time.
                return types.map {
                    it.name
                }.toTypedArray()
            }

        /**
         * Checks whether the file's extension is in the list of known extensions
         */
        fun isKnownFile(file: File): Boolean {
            for (ext in extensions) {
                // substringAfterLast keeps only the text after the last dot. "a.tar.gz" gives
                // "gz", which matches. "report.PDF" gives "PDF", which does not match "pdf". A
                // name with no dot is compared whole, and a name ending in a dot gives an empty
                // string, which matches no entry.
                if (file.name.substringAfterLast(".") == ext) {
                    return true
                }
            }
            // Reached only when the scan finds no equal extension.
            return false
        }

        /**
         * Gets the MIME types
         */
        val mimeTypes: Array<String>
            get() {
                // Keeps the table order and any duplicate MIME strings.
                return types.map {
                    it.mimeType
                }.toTypedArray()
            }

        /**
         * Gets all known file extensions, joined with commas
         */
        val extensionsText: String
            get() {
                // Yields "7z, aspx, bak, ..." with no trailing separator, or an empty string if
                // the list is emptied.
                return types.joinToString(", ") {
                    it.name
                }
            }
    }
}
