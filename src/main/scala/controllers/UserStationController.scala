/*
 * Decides which stations a user may see and stores each user's own station list, working from JSON
 * messages. Each message handler validates its JSON against a Reads. On failure it logs and
 * returns an {"error":400} string; otherwise it calls the DAOs and returns a JSON string. Rights
 * are resolved through the private getUserStationAvailable, then getStationAvailaible, then
 * getAuthorizedStations. The result is a list of station codes or a single ALL or FORBIDEN marker.
 * updateStations adds the child stations linked to production and distribution units, then
 * replaces the user's stored rows.
 */
package controllers

import com.google.inject.Inject
import javax.inject.Singleton

import anorm._
import constants.{HabilitationConstants, UserStationConstant}
import dao.rpc._
import domain.input.LinkStation
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.station.domain.StationRights
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao, UserStationDao}
import fr.aquasys.daeau.user.model.{User, UserHabilitation, UserStation}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StationTypeUtil.{StationType, _}
import fr.aquasys.utils.CommonReadUtil
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsError, _}

/**
 * The class holds no mutable state of its own: all data comes from the injected DAOs and the
 * database. Because the constructor's parameter list is marked implicit, every one of these values
 * is also an implicit inside the class.
 */
@Singleton
class UserStationController @Inject()(
   implicit userStationDao: UserStationDao,
   userDao: UserDao,
   userHabilitationDao: UserHabilitationDao,
   piezometerNetworkLinkDao: PiezometerNetworkLinkDao,
   qualitometerNetworkLinkDao: QualitometerNetworkLinkDao,
   productionStationLinkDao: ProductionStationLinkDao,
   distributionStationLinkDao: DistributionStationLinkDao,
   logUtil: LogUtil,
   database: Database) {

  /**
   * Needs the string fields login, stationType and module; if any is missing or not a string,
   * validation fails and the handler answers with the 400 object.
   */
  val userAllowReads: Reads[(String, String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "stationType").read[String] and
      (JsPath \ "module").read[String]).tupled

  val loginModuleReads: Reads[(String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "module").read[String]).tupled

  /**
   * Here the login is read from the "user" key, not "login", and the station code is the fourth
   * element of the tuple.
   */
  val userStationAllowReads: Reads[(String, String, String, String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "stationType").read[String] and
      (JsPath \ "module").read[String] and
      (JsPath \ "code").read[String]).tupled

  /**
   * Returns the stations stored for the validated login as JSON; an invalid message gives the 400
   * object instead of throwing.
   */
  def getStations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
      message.validate(UserStation.userLoginReads).fold(
        error => {
          logUtil.error("Error validate Json to get station for specific user :\n" + JsError.toJson(error).toString())
          Json.obj("error" -> 400).toString()
        },
        validateLogin => Json.toJson(userStationDao.get(validateLogin)).toString()
      )
  }

  /**
   * Replaces the user's whole station list with the submitted stations plus the stations derived
   * from their production and distribution links.
   */
  def updateStations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(UserStation.userStationsReads).fold(
      error => {
        logUtil.error("Error validate Json to get station for specific user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validateLogin => {

        val login = validateLogin._1
        val stations = validateLogin._2
        // Submitted stations come first, so they win over derived ones during the deduplication
        // below.
        val associations = stations ++ getAssociatedStations(login, stations)

        // Pairs each station with a "type:code" key used to detect duplicates.
        val newObjs = associations.map(a => (a, a.stationType + ":" + a.stationCode))

        // Keeps one station per key, taking the first pair with that key. For example, piezo:12
        // submitted and piezo:12 derived from a production link give one row, the submitted one.
        // The .get cannot fail because every key was built from newObjs.
        val uniqStations = associations.map(a => {
          a.stationType + ":" + a.stationCode
        }).distinct.map(a => {
          newObjs.find(a2 => a == a2._2).get._1
        })

        // The delete runs before the insert so the stored rows end up exactly equal to
        // uniqStations, with no leftovers from the previous list.
        userStationDao.delete(login)
        userStationDao.insert(uniqStations)
        // "insert" counts the deduplicated rows written, derived ones included; "update" counts
        // only the stations in the message.
        Json.obj("insert" -> uniqStations.length, "update" -> stations.length).toString()
      }
    )
  }

  /**
   * Maps a linked child's numeric type to a station type: 1 is piezo, 2 hydro and 3 qualito. Every
   * other value, including the 4 that callers let through and any value below 1, becomes pluvio.
   */
  def getAssociatedStationType(t : Int) : String = {
    t match {
      case 1 => UserStationConstant.TYPE_STATION_PIEZO
      case 2 => UserStationConstant.TYPE_STATION_HYDRO
      case 3 => UserStationConstant.TYPE_STATION_QUALITO
      case _ => UserStationConstant.TYPE_STATION_PLUVIO
    }
  }

  /**
   * Returns nothing unless a production or distribution station was submitted, which also skips
   * the two getAll DAO calls. Otherwise it expands each such station into its linked child
   * stations.
   */
  def getAssociatedStations(login: String, stations : Seq[UserStation]): Seq[UserStation] ={
    if (stations.exists(s => {
      s.stationType == UserStationConstant.TYPE_STATION_DISTRIBUTION ||
      s.stationType == UserStationConstant.TYPE_STATION_PRODUCTION
    })) {
      val productions = stations.filter(s => {
        s.stationType == UserStationConstant.TYPE_STATION_PRODUCTION
      })

      val distributions = stations.filter(s => {
        s.stationType == UserStationConstant.TYPE_STATION_DISTRIBUTION
      })

      val allProductions = productionStationLinkDao.getAll(login)
      val allDistributions = distributionStationLinkDao.getAll(login)

      val productionsAssociations = productions.flatMap(p => {
        // The match compares the text of the link's id with the station code, so the code must
        // equal id.toString exactly.
        allProductions.find(prod => prod.id.toString == p.stationCode) match {
          case Some(prod) =>
            // The extra Some(true) argument is passed only for production links; distribution
            // links are fetched without it.
            productionStationLinkDao.getStationLink(prod.id, login, Some(true))
              .filter(a => {
              // Keeps only links whose child type is known and at most 4 and whose child id is
              // present. Each one becomes a SINGLE-mode UserStation for the same login.
              a.childrenStationType.isDefined && a.childrenStationType.get <= 4 && a.childrenStationId.isDefined
            }).map(a => {
              UserStation(login, getAssociatedStationType(a.childrenStationType.get), a.childrenStationId.get, Some(UserStationConstant.SINGLE))
            })
          case None => Seq.empty[UserStation]
        }
      })

      val distributionAssociations = distributions.flatMap(p => {
        allDistributions.find(prod => prod.id.toString == p.stationCode) match {
          case Some(prod) =>
            distributionStationLinkDao.getStationLink(prod.id, login)
              .filter(a => {
              a.childrenStationType.isDefined && a.childrenStationType.get <= 4 && a.childrenStationId.isDefined
            }).map(a => {
              UserStation(login, getAssociatedStationType(a.childrenStationType.get), a.childrenStationId.get, Some(UserStationConstant.SINGLE))
            })
          case None => Seq.empty[UserStation]
        }
      })

      productionsAssociations ++ distributionAssociations
    } else {
      Seq.empty[UserStation]
    }

  }

  /**
   * Builds a StationRights for eight station types in a fixed order: piezo, pluvio, qualito,
   * hydro, production, distribution, installation, resource. This order must match the
   * StationRights constructor. The user is loaded once, but each of the eight calls reads the
   * habilitations again.
   */
  def getUserAllStationAvailable(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(loginModuleReads).fold(
      error => {
        logUtil.error("Error validate Json to get station for specific user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      params => {

        val login: String = params._1
        // This local module shadows the method parameter, so the rights are checked against the
        // module given in the JSON body.
        val module: String = params._2
        val userOpt = userDao.get(login)
        val result : StationRights = StationRights (getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PIEZO, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PLUVIO, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_QUALITO, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_HYDRO, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PRODUCTION, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_DISTRIBUTION, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_INSTALLATION, userOpt, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_RESOURCE, userOpt, module)
        )


          Json.toJson(result).toString()
      }
    )
  }

  /**
   * Returns station codes or a one-element ALL or FORBIDEN marker. An unknown user gets FORBIDEN.
   * An admin (isAdmin "1") in module WEB or QAPTYS gets ALL without any habilitation lookup; an
   * admin in any other module goes through the normal checks.
   */
  private def getUserStationAvailable(login: String,
                              stationType: String,
                              user : Option[User],
                              module: String) : Seq[String] = {

    val modulesAccessAdmin = Seq("WEB", "QAPTYS")

    user match {
      case Some(existUser) =>
        // if user is admin he can access to all pages for WEB and QAPTYS modules
        if(existUser.isAdmin.isDefined && existUser.isAdmin.get == "1" && modulesAccessAdmin.contains(module))
          Seq(UserStationConstant.ALL)
        else {
          val habilitations = userHabilitationDao.getAll(login)

          // Each station type selects its pair of habilitation names: access to the type and
          // access to all its stations. Any other type string gives FORBIDEN, including the empty
          // type that getUserStationRights produces.
          stationType match {
            case UserStationConstant.TYPE_STATION_PIEZO =>
              getStationAvailaible(login, habilitations, HabilitationConstants.PIEZO, HabilitationConstants.PIEZO_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_QUALITO =>
              getStationAvailaible(login, habilitations, HabilitationConstants.QUALITO, HabilitationConstants.QUALITO_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_HYDRO =>
              getStationAvailaible(login, habilitations, HabilitationConstants.HYDRO, HabilitationConstants.HYDRO_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_PLUVIO =>
              getStationAvailaible(login, habilitations, HabilitationConstants.PLUVIO, HabilitationConstants.PLUVIO_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_INSTALLATION =>
              getStationAvailaible(login, habilitations, HabilitationConstants.INSTALLATION, HabilitationConstants.INSTALLATION_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_PRODUCTION =>
              getStationAvailaible(login, habilitations, HabilitationConstants.PRODUCTION, HabilitationConstants.PRODUCTION_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_DISTRIBUTION =>
              getStationAvailaible(login, habilitations, HabilitationConstants.DISTRIBUTION, HabilitationConstants.DISTRIBUTION_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_RESOURCE =>
              getStationAvailaible(login, habilitations, HabilitationConstants.RESOURCE, HabilitationConstants.RESOURCE_ALL, stationType, module)
            case UserStationConstant.TYPE_STATION_CATCHMENT =>
              getStationAvailaible(login, habilitations, HabilitationConstants.CATCHMENT, HabilitationConstants.CATCHMENT_ALL, stationType, module)
            case _ =>
              Seq(UserStationConstant.FORBIDEN)
          }
        }
      case None =>
        Seq(UserStationConstant.FORBIDEN)
    }
  }

  /**
   * Turns a station code into the station's numeric id for the given type, then checks that id
   * against the user's rights. Replies with hasRights and exists.
   */
  def getUserStationRights(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userStationAllowReads).fold(
      error => {
        logUtil.error("Error validate Json to get station for specific user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val login: String = validate._1
        val stationType: String = validate._2
        val module: String = validate._3
        val code: String = validate._4

        val userOpt = userDao.get(login)

        // Each query binds code as a parameter of a LIKE match, so % or _ in the code act as
        // wildcards; limit 1 and singleOpt give at most one id, and None when no row matches. Int
        // ids are turned into Double so every branch yields Option[Double]. An unrecognised type
        // gives the sentinel Some(-100) with an empty type string.
        val (idStation, stationType2) = database.withTransaction { implicit c =>
          StationType(stationType) match {
            case PIEZOMETRY =>
              (SQL"select codepiezometre from piezometres where codebss like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_PIEZO)
            case QUALITY =>
              (SQL"select codequalitometre from qualitometres where codebss like $code limit 1".
                as(SqlParser.scalar[Double].singleOpt), UserStationConstant.TYPE_STATION_QUALITO)
            case HYDROMETRY =>
              (SQL"select codestation from stations_hydro where codehydro like $code limit 1".
                as(SqlParser.scalar[Double].singleOpt), UserStationConstant.TYPE_STATION_HYDRO)
            case PLUVIOMETRY =>
              (SQL"select codepluviometre from pluviometres where identifiant like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_PLUVIO)
            case INSTALLATION =>
              (SQL"select codeinstallation from aep_installations where identifiant like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_INSTALLATION)
            case PRODUCTION =>
              (SQL"select codeinstallation from aep_unites_prod where identifiant like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_PRODUCTION)
            case DISTRIBUTION =>
              (SQL"select codeinstallation from aep_udi where identifiant like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_DISTRIBUTION)
            case RESOURCE =>
              (SQL"select id from ressources where code like $code limit 1".
                as(SqlParser.scalar[Int].singleOpt).map(x => x.toDouble), UserStationConstant.TYPE_STATION_RESOURCE)
            case _ => (Some(-100), "")

          }

        }

        // Rights are looked up with the type string chosen above, not the raw stationType from the
        // message.
        val allowStations = getUserStationAvailable(login, stationType2, userOpt, module)

        val allowStation = CommonReadUtil.getAllowedStations(allowStations)

        val hasRights = if(allowStation == StationTypeConstants.FORBIDEN)
            false
          else if (allowStation == StationTypeConstants.ALL) {
            true
          }else {
            if(idStation.isDefined) {
              val allowStationsIds = allowStations.map(x => x.toDouble)
              allowStationsIds.contains(idStation.get)
            }else{
              true
            }

          }

        // exists is false when no row matched or when the id is the -100 sentinel. For example, an
        // unrecognised type gives Some(-100), so exists is false, and for a non-admin the empty
        // type gives FORBIDEN, so hasRights is false.
        Json.obj("hasRights" -> hasRights, "exists" -> {if(idStation.getOrElse(-100) == -100) false else true}).toString()
      }
    )
  }

  /**
   * Message-level version for a single station type: returns the JSON array of codes, or the ALL
   * or FORBIDEN marker, for the login, type and module in the body.
   */
  def getUserStationAvailable(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userAllowReads).fold(
      error => {
        logUtil.error("Error validate Json to get station for specific user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {

        val login: String = validate._1
        val stationType: String = validate._2
        val module: String = validate._3
        val userOpt = userDao.get(login)
        val result : Seq[String] = getUserStationAvailable(login, stationType, userOpt, module)


        Json.toJson(result).toString()
      }
    )
  }

  /**
   * Combines the user's stations with those stored for the applicative users. Both with ALL gives
   * ALL. Only the user with ALL gives the applicative stations; only the applicative side with ALL
   * gives the user's stations. Neither gives the intersection: user [1,2,3] and applicative
   * [2,3,4] give [2,3]. The applicative list is read from userStationDao.get only.
   */
  def getAuthorizedStations(applicativeUsers : Seq[User], stationType : String, userStations : Seq[String],
                            habilitationsAllApplicative : Seq[UserHabilitation],
                            allValue : String, userHasAll : Boolean) : Seq[String] = {

    val applicativeStationsAuthorized: Seq[String] = applicativeUsers.flatMap(a => {
      userStationDao.get(a.login, stationType).map(x => x.stationCode)
    })
    (userHasAll, habilitationsAllApplicative.exists(h => h.habilitation == allValue)) match {
      case (true, true) =>
        Seq(UserStationConstant.ALL)
      case (true, false) =>
        applicativeStationsAuthorized

      case (false, true) =>
        userStations

      case (false, false) =>
        applicativeStationsAuthorized.intersect(userStations)

    }
  }

  def getStationAvailaible(login : String, habilitations : Seq[UserHabilitation],
                           typeHabilitation : String, allValue : String, stationType : String, module: String) : Seq[String] = {

    // Applicative users are those returned by getAllApplicative whose login appears among this
    // user's habilitation names.
    val checkApplicativeModule = Seq("Observatoire", "Widget")
    val applicativeUsers = userDao.getAllApplicative.filter(u => {
      habilitations.exists(h => h.habilitation.equals(u.login))
    })

    // True when the login itself is one of those applicative users.
    val userIsApplicative = applicativeUsers.exists(x => x.login == login)

    val habilitationsAllApplicative = applicativeUsers.flatMap(a => userHabilitationDao.getAll(a.login))

    // The applicative check applies only in modules Observatoire or Widget, and only to users
    // holding the OBSERVATORY habilitation; a null module skips it.
    val needCheckApplicative = module != null && checkApplicativeModule.contains(module) &&
      habilitations.exists(userHab => userHab.habilitation == HabilitationConstants.OBSERVATORY)

    // applicative users must also hold the habilitation for the module to be authorized
    val moduleIsAuthorized = if((userIsApplicative || needCheckApplicative) && applicativeUsers.nonEmpty) {
      habilitations.exists(h => h.habilitation == typeHabilitation) &&
        habilitationsAllApplicative.exists(h => h.habilitation == typeHabilitation)
    } else {
      // With no applicative users, or when neither condition above holds, holding the type
      // habilitation is enough.
      habilitations.exists(h => h.habilitation == typeHabilitation)
    }

    if(moduleIsAuthorized) {
      // The user's stations come from four sources: own rows, contributor stations,
      // contributor-authorised stations and network-authorised stations. Ids are turned into
      // strings and duplicates are removed.
      val userStations: Seq[String] = (userStationDao.get(login, stationType).map(x => x.stationCode)
        ++ userStationDao.getContributorStations(login, stationType).map(_.toString)
        ++ userStationDao.getStationAuthorizeContributor(login, stationType).map(_.toString)
        ++ userStationDao.getStationAuthorizeNetwork(login, stationType).map(_.toString)).distinct

      // With the all-stations habilitation the user gets ALL, unless the applicative check
      // applies. In that case ALL also needs the applicative users to hold it; otherwise the
      // result is narrowed to the applicative users' stations.
      if (habilitations.find(p => p.habilitation == allValue).isDefined) {
        if(!needCheckApplicative) {
          Seq(UserStationConstant.ALL)
        }else{
          if (habilitationsAllApplicative.exists(h => h.habilitation == allValue)) {
            Seq(UserStationConstant.ALL)
          }else{
            getAuthorizedStations(applicativeUsers, stationType, userStations, habilitationsAllApplicative, allValue, true)
          }
        }
      } else {
        if(needCheckApplicative) {
          getAuthorizedStations(applicativeUsers, stationType, userStations, habilitationsAllApplicative, allValue, false)
        }else {
          // An empty list on this branch becomes FORBIDEN, so a plain user with no stations gets a
          // marker rather than an empty array.
          if (userStations.nonEmpty) {
            userStations
          } else {
            Seq(UserStationConstant.FORBIDEN)
          }
        }
      }
    }else {
      Seq(UserStationConstant.FORBIDEN)
    }
  }

  /**
   * Splits on underscores, so "a_b" gives ["a","b"]; the resulting Array is converted to a Seq and
   * trailing empty strings are dropped.
   */
  def getSplitHabilitation(value: UserHabilitation): Seq[String] = {
    value.habilitation.split("_")
  }

  /**
   * The station code is parsed and printed back, so "007" is stored as "7"; a non-numeric code
   * throws a NumberFormatException.
   */
  def createUserStation(login: String, stationType: String, stationCode: String, selectedMode: String): UserStation = {
    UserStation(login, stationType, stationCode.toInt.toString, Some(selectedMode))
  }

  /**
   * Keeps only links that have a child id and no error; links of other child types still map to
   * null entries in the result.
   */
  def getUserStation(login: String, selectedMode: String, stationLinks: Seq[LinkStation]): Seq[UserStation] = {
    stationLinks.filter(o => o.childrenStationId.isDefined && o.error.isEmpty).map(station => getUserStationByLinkedStation(login, selectedMode, station))
  }

  // only piezometers and qualitometers are mapped, other types give null
  def getUserStationByLinkedStation(login: String, selectedMode: String, linkStation: LinkStation): UserStation = {
    linkStation.childrenStationType match {
      case Some(typeStation) =>
        typeStation match {
          // The childrenStationId.get relies on the filtering in getUserStation; called directly
          // with a link that has no child id, it throws.
          case 1 => createUserStation(login, UserStationConstant.TYPE_STATION_PIEZO, linkStation.childrenStationId.get, selectedMode)
          case 3 => createUserStation(login, UserStationConstant.TYPE_STATION_QUALITO, linkStation.childrenStationId.get, selectedMode)
          case _ => null
        }
      case None => null
    }
  }

}
