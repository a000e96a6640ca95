package app.model

/**
 * Name of a checked service and its reported status.
 */
class HealthCheckItem(val name: String, val status: String)
