/*
 * Holds an optional file together with a mutable name and a nullable flag.
 */
package app.model

import java.io.File

class FileEntry(val file: File?, var name: String?, var flag: Boolean?)
