/*
 * Exception for task failures that carries only a message.
 */
package app.task

class AsyncTaskException(mesage: String) : Exception(mesage)
