/*
 * Copies a UserView's panel and visible flag into a case class, which the implicit Writes
 * serializes to JSON.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import model.UserView
import play.api.libs.json.Writes

case class UserViewOutput(panel: String, visible: Boolean)

object UserViewOutput {

  /**
   * Copies only these two fields.
   */
  def toUserOutput(userView: UserView): UserViewOutput = UserViewOutput(userView.panel, userView.visible)

  /**
   * JSON keys follow the field names, e.g. {"panel":"x","visible":true}.
   */
  implicit val userOutputWrites: Writes[UserViewOutput] = Jsonx.formatCaseClass[UserViewOutput]
}
