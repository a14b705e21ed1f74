/*
 * A name and value pair; toUserParameter just calls the constructor.
 */
package model

case class UserParameter(name: String, value: String)

object UserParameter {
  def toUserParameter(name: String, value: String): UserParameter = UserParameter(name, value)
}
