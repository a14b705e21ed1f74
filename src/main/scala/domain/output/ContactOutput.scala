/*
 * Holds a contact's name and email, with Play JSON converters using the field names "name" and
 * "email" as keys.
 */
package domain.output

import play.api.libs.json._

case class ContactOutput(name: String, email: String)

object ContactOutput {
  implicit val contactOutputWrites: Writes[ContactOutput] = Json.writes[ContactOutput]
  implicit val contactOutputReads: Reads[ContactOutput] = Json.reads[ContactOutput]
}
