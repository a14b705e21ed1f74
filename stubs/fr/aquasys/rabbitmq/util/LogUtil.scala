// Stand-in for the RabbitMQ client library's LogUtil: logs to the standard error.
package fr.aquasys.rabbitmq.util

class LogUtil {
  def error(message: String): Unit = System.err.println(s"ERROR $message")
}
