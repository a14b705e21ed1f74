/*
 * Checks the habilitation handlers over RPC, building rows with Fixture and comparing the JSON
 * replies.
 */
import Fixture._
import fr.aquasys.rabbitmq.api.constant.SecurityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class HabilitationTest {
  // Read in the constructor, so the service is running before any test method.
  started

  @Test def getUserHabilitations(): Unit = {
    habilitations("ann", "PIEZO")
    assertEquals(Json.parse("""[{"login":"ann","habilitation":"PIEZO"}]"""), call(USER_HABILITATIONS_READ, "\"ann\""))
  }

  /**
   * A JSON object without the expected fields must give {"error":400} on each listed key.
   * APPLICATION_HABILITATIONS_ALL_READ is left out because it takes "{}" as a normal request.
   */
  @Test def malformedMessagesAnswerError400(): Unit =
    Seq(USER_HABILITATIONS_READ, APPLICATIVE_USER_HABILITATIONS_READ, USER_HABILITATIONS_UPDATE, USER_STATIONS_READ,
      USER_STATIONS_UPDATE, USER_ALL_STATIONS_AVAILABLE_READ, USER_STATION_RIGHTS_READ, USER_STATIONS_AVAILABLE_READ)
      .foreach(key => assertEquals(key, Json.obj("error" -> 400), call(key, "{}")))

  /**
   * watcher holds OBSERVATORY and the login of the applicative user portal, so it gets portal's
   * PIEZO and QUALITO. viewer also holds PIEZO and gets only PIEZO. plain has no OBSERVATORY and
   * keeps its own HYDRO.
   */
  @Test def observatoryUserGetsItsApplicativeUsersHabilitations(): Unit = {
    user("portal", applicative = true)
    habilitations("portal", "PIEZO", "QUALITO")
    habilitations("watcher", "OBSERVATORY", "portal")
    habilitations("plain", "HYDRO")
    habilitations("viewer", "OBSERVATORY", "portal", "PIEZO")
    assertEquals(Seq("PIEZO", "QUALITO"), (call(APPLICATIVE_USER_HABILITATIONS_READ, "\"watcher\"") \\ "habilitation").map(_.as[String]))
    assertEquals(Seq("PIEZO"), (call(APPLICATIVE_USER_HABILITATIONS_READ, "\"viewer\"") \\ "habilitation").map(_.as[String]))
    assertEquals(Seq("HYDRO"), (call(APPLICATIVE_USER_HABILITATIONS_READ, "\"plain\"") \\ "habilitation").map(_.as[String]))
  }

  @Test def updateHabilitationsReplacesThem(): Unit = {
    habilitations("bob", "PIEZO")
    // bob's PIEZO is replaced, not kept, and the reply counts 2 inserts and 2 updates.
    assertEquals(Json.obj("insert" -> 2, "update" -> 2),
      call(USER_HABILITATIONS_UPDATE, """{"login":"bob","habilitations":["HYDRO","HYDRO_ALL"]}"""))
    assertEquals(Seq("HYDRO", "HYDRO_ALL"), (call(USER_HABILITATIONS_READ, "\"bob\"") \\ "habilitation").map(_.as[String]))
  }

  @Test def getAllApplicationHabilitationsEndsWithApplicativeUsers(): Unit = {
    user("kiosk", applicative = true)
    user("carl")
    val all = call(APPLICATION_HABILITATIONS_ALL_READ, "{}").as[Seq[String]]
    assertTrue(all.containsSlice(Seq("PIEZO", "PIEZO_ALL")))
    assertTrue(all.contains("kiosk"))
    assertFalse(all.contains("carl"))
  }
}
