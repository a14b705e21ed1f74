/*
 * A panel name and its visibility, which UserViewOutput turns into JSON.
 */
package model

case class UserView(panel: String, visible: Boolean)
