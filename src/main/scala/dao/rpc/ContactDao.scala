/*
 * Wraps the referential service's contact operations as blocking calls. Each method serialises its
 * argument to a JSON string, sends it through the inherited sendRPC on a contact routing key, and
 * waits up to two minutes for the reply decoded as the requested type; past that limit,
 * Await.result throws a TimeoutException.
 */
package dao.rpc

import javax.inject.Inject

import domain.input.{ContactDuplicateInput, ContactInput, ResultCreate}
import domain.output.ContactOutput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting
import play.api.libs.json.Json
import scala.concurrent.Await
import scala.concurrent.duration._
import scala.language.postfixOps

class ContactDao @Inject() extends Producer {

  def createContact(contactOutput: ContactOutput) : ResultCreate = {
    Await.result(sendRPC[ResultCreate](ReferencialRouting.CONTACT_CREATE,
      Json.toJson(contactOutput).toString()), 2 minutes)
  }

  def duplicateContact(contactDuplicateInput: ContactDuplicateInput) : ResultCreate = {
    Await.result(sendRPC[ResultCreate](ReferencialRouting.CONTACT_CREATE,
      Json.toJson(contactDuplicateInput).toString()), 2 minutes)
  }

  def updateContact(contactInput: ContactInput) : ResultCreate = {
    Await.result(sendRPC[ResultCreate](ReferencialRouting.CONTACT_UPDATE,
      Json.toJson(contactInput).toString()), 2 minutes)
  }

  /**
   * Only the id goes into the request body, and the reply is decoded as ContactInput rather than
   * ContactOutput.
   */
  def getContact(id : Int) : ContactInput = {
    Await.result(sendRPC[ContactInput](ReferencialRouting.CONTACT_READ,
      Json.obj("id" -> id).toString()), 2 minutes)
  }
}
