/*
 * Builds each backend address by appending a fixed path to the base from backend(). That base has
 * its trailing slashes stripped first, so every join has exactly one slash. Admin addresses come
 * from a second system property and are trimmed and lower-cased before use.
 */
package app.config

/**
 * Addresses of the backend and the pages around it. Every address hangs off one base address,
 * read from the system property "app.backend" (e.g. "http://127.0.0.1:8089"); without it the
 * base is 127.0.0.1 on the default port. Live and test system are two paths of that base.
 */
object AppConfig {

    const val BACKEND_PROPERTY = "app.backend"
    /**
     * Used whenever the property is unset.
     */
    const val DEFAULT_BACKEND = "http://127.0.0.1:8089"

    // Read on every call, so a changed property takes effect with the next request
    fun backend(): String = (System.getProperty(BACKEND_PROPERTY) ?: DEFAULT_BACKEND).trimEnd('/')

    // Retrofit needs the trailing slash
    fun liveUrl(): String = backend() + "/api/"

    fun testUrl(): String = backend() + "/api-test/"

    /**
     * The admin page base ends in a slash, unlike the shop addresses.
     */
    fun getBackendUrl(): String = backend() + "/admin/"

    val siteshopUrl: String
        get() = backend() + "/siteshop"

    fun shopUrl(): String = backend() + "/shop"

    /**
     * Admin addresses, lower case; the position picks the admin picture. Set as a comma-separated
     * list in the system property "app.admins".
     */
    fun getAdminEmails(): List<String> =
        (System.getProperty("app.admins") ?: "").split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }

    /**
     * The same list as getAdminEmails, read again from the property on every access.
     */
    val adminUsers: Collection<String>
        get() = getAdminEmails()
}
