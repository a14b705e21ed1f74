package domain.input

import play.api.libs.json.{Format, Json}

case class ContactInput(id: Int, name: String, email: String)

object ContactInput {
  implicit val contactInputFormat: Format[ContactInput] = Json.format[ContactInput]
}

case class ContactDuplicateInput(name: String, email: String)

object ContactDuplicateInput {
  implicit val contactDuplicateInputFormat: Format[ContactDuplicateInput] = Json.format[ContactDuplicateInput]
}

/**
 * The reply to a write: rows inserted and updated, and the id of a created contact.
 */
case class ResultCreate(insert: Int, update: Int, id: Option[Int] = None)

object ResultCreate {
  implicit val resultCreateFormat: Format[ResultCreate] = Json.format[ResultCreate]
}
