/*
 * Answers habilitation requests whose JSON payload is either a login string or an update tuple,
 * and returns a JSON string; the headers, module and user arguments are not used. Reads go through
 * UserHabilitationDao by login, UserDao supplies the applicative users, and a payload that fails
 * validation yields an error object with code 400.
 */
package controllers

import com.google.inject.Inject
import javax.inject.Singleton

import constants.HabilitationConstants
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao}
import fr.aquasys.daeau.user.model.UserHabilitation._
import fr.aquasys.daeau.user.model.UserHabilitation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsSuccess, JsValue, Json}

@Singleton
class UserHabilitationController @Inject()(implicit userHabilitationDao: UserHabilitationDao,
																					 userDao : UserDao,
                                           logUtil: LogUtil) {

  def getUserHabilitations(message : JsValue, headers : Map[String, Any], module:String, user: String) : String =
    message.validate[String] match {
      case s: JsSuccess[String] =>
				Json.toJson(userHabilitationDao.getAll(s.get)).toString()
      case _: JsError =>
        Json.obj("error" -> 400).toString()
    }

	def getApplicativeUserHabilitations(message : JsValue, headers : Map[String, Any], module:String, user: String) : String =
		message.validate[String] match {
			case s: JsSuccess[String] =>
				val userHabilitations = userHabilitationDao.getAll(s.get)
				// An observatory user gets the habilitations of the applicative users it is linked to
				if(userHabilitations.exists(h => h.habilitation == HabilitationConstants.OBSERVATORY)){
					// Applicative users are those whose login appears among this user's own
					// habilitations.
					val applicativeUsers = userDao.getAllApplicative().filter(u => userHabilitations.exists(h => h.habilitation.equals(u.login)))
					// What remains are the user's own habilitations, minus applicative logins and
					// the observatory marker.
					val userHabilitationsFiltered = userHabilitations.filter(u => !applicativeUsers.exists(au => au.login.equals(u.habilitation)))
						.filter(uh => !uh.habilitation.equals(HabilitationConstants.OBSERVATORY))
					val applicativeUsersHabilitations = {
						if(!applicativeUsers.isEmpty) {
							val ah = applicativeUsers.flatMap(u => userHabilitationDao.getAll(u.login))
							val userHabs = userHabilitationsFiltered.map(_.habilitation)
							val userHabsFiltered = ah.filter(hab => userHabs.contains(hab.habilitation))
							// If the user still has own habilitations, only the inherited ones
							// matching them are kept. For example, own [OBSERVATORY, appA, x] with
							// appA holding [x, y] gives [x]. Own [OBSERVATORY, appA] gives [x, y].
							if(userHabilitationsFiltered.nonEmpty) userHabsFiltered else ah
						} else {
							// With no linked applicative user, the user's own list is returned,
							// the observatory entry included.
							userHabilitations
						}
					}
					Json.toJson(applicativeUsersHabilitations).toString()
				} else {
					Json.toJson(userHabilitations).toString()
				}
			case _: JsError =>
				Json.obj("error" -> 400).toString()
		}

  def updateHabilitations(message : JsValue, headers : Map[String, Any], module:String, user: String) : String = {
    message.validate(UserHabilitation.userHabilitationsReads).fold(
      error => {
        logUtil.error("Error validate Json to update habilitation for specific user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        userHabilitationDao.updateHabilitations(tuple._1, tuple._2)
        // Both counts report the length of the second tuple element.
        Json.obj("insert" -> tuple._2.length, "update" -> tuple._2.length).toString()
      }
    )
  }

	def getAllApplicationHabilitations(message: JsValue, headers : Map[String, Any], module:String, user: String) : String = {
		Json.toJson(HabilitationConstants.getAll(userDao.getAllApplicative())).toString()
	}
}
