/*
 * Plain history record holding its constructor values plus two alias properties.
 */
package app.model

class HistoryEntry(val datum: String, val typ: String, val code: Int, val partner_id: String, val level: Int,
                   val text: String, var read: Boolean, val timestamp: Long) {
    /**
     * The default setter for isRead would be setRead, which clashes with read's own setter on the
     * JVM, hence the JvmName.
     */
    @set:JvmName("setIsRead") var isRead get() = read; set(value) { read = value }
    val partnerId get() = partner_id
}
