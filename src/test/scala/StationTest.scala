/*
 * Tests the user-station handlers over RPC, and getUserStation directly. Covers storing and
 * reading stations, admin rights per module, available stations from own rows, contributors,
 * networks and habilitations, and rights looked up by station code.
 */
import Fixture._
import controllers.UserStationController
import domain.input.LinkStation
import fr.aquasys.daeau.user.model.UserStation
import fr.aquasys.rabbitmq.api.constant.SecurityRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}

class StationTest {
  started

  /**
   * Collects every stationCode anywhere in the reply, sorted, so order does not matter.
   */
  private def codes(answer: JsValue) = (answer \\ "stationCode").map(_.as[String]).sorted

  /**
   * The module defaults to WEB; the reply is a list of station codes or a single marker.
   */
  private def available(login: String, stationType: String, module: String = "WEB") =
    call(USER_STATIONS_AVAILABLE_READ, Json.obj("login" -> login, "stationType" -> stationType, "module" -> module).toString).as[Seq[String]]

  @Test def updateStationsThenGetStations(): Unit = {
    call(USER_STATIONS_UPDATE, """{"login":"dan","stations":[{"login":"dan","stationType":"piezometry","stationCode":"9"}]}""")
    val stations = """[{"login":"dan","stationType":"piezometry","stationCode":"1"},{"login":"dan","stationType":"piezometry","stationCode":"1"},
      {"login":"dan","stationType":"quality","stationCode":"2","mode":"SINGLE"}]"""
    // The second update drops dan's station 9, and the duplicated piezometry 1 is read back once.
    // The reply counts 2 inserts and 3 updates.
    assertEquals(Json.obj("insert" -> 2, "update" -> 3), call(USER_STATIONS_UPDATE, s"""{"login":"dan","stations":$stations}"""))
    assertEquals(Seq("1", "2"), codes(call(USER_STATIONS_READ, """{"login":"dan"}""")))
  }

  @Test def adminOnWebGetsAllStations(): Unit = {
    user("eve", admin = "1")
    val rights = call(USER_ALL_STATIONS_AVAILABLE_READ, """{"login":"eve","module":"WEB"}""")
    // An admin on WEB gets eight entries, each ["ALL"]; the Widget module gives FORBIDEN even to
    // an admin.
    assertEquals(Seq.fill(8)(Json.arr("ALL")), rights.as[Map[String, JsValue]].values.toSeq)
    assertEquals(Seq("FORBIDEN"), (call(USER_ALL_STATIONS_AVAILABLE_READ, """{"login":"eve","module":"Widget"}""") \ "piezometers").as[Seq[String]])
  }

  @Test def getUserStationAvailable(): Unit = {
    user("fay", contributor = 4)
    habilitations("fay", "PIEZO", "QUALITO", "HYDRO", "HYDRO_ALL")
    exec("insert into user_stations values ('fay', 'piezometry', '1', null)")
    exec("insert into station_contributors values ('piezometry', 2, 4, 'owner'), ('piezometry', 3, 4, 'authorized')")
    exec("insert into user_networks values ('fay', 6)")
    exec("insert into network_stations values (6, 'piezometry', 5), (6, 'quality', 7)")
    // fay's piezometers are her own station 1, station 2 as owner and 3 as authorized through
    // contributor 4, and 5 through network 6.
    assertEquals(Seq("1", "2", "3", "5"), available("fay", "piezometry").sorted)
    // Quality has only network station 7. Hydrometry gives ALL through HYDRO_ALL, pluviometry
    // gives FORBIDEN without a habilitation, and an unknown login gives FORBIDEN.
    assertEquals(Seq("7"), available("fay", "quality"))
    assertEquals(Seq("ALL"), available("fay", "hydrometry"))
    assertEquals(Seq("FORBIDEN"), available("fay", "pluviometry"))
    assertEquals(Seq("FORBIDEN"), available("nobody", "piezometry"))
  }

  @Test def habilitationWithoutStationsIsForbidden(): Unit = {
    user("gil")
    habilitations("gil", "PIEZO")
    // A habilitation with no reachable station gives FORBIDEN, not an empty list.
    assertEquals(Seq("FORBIDEN"), available("gil", "piezometry"))
  }

  @Test def getUserStationRights(): Unit = {
    user("hal")
    habilitations("hal", "PIEZO", "QUALITO")
    exec("insert into user_stations values ('hal', 'piezometry', '10', null), ('hal', 'quality', '30', null)")
    exec("insert into piezometres values (10, 'BSS10'), (11, 'BSS11')")
    exec("insert into qualitometres values (30, 'BSS30')")
    def rights(stationType: String, code: String) = call(USER_STATION_RIGHTS_READ,
      Json.obj("user" -> "hal", "stationType" -> stationType, "module" -> "WEB", "code" -> code).toString)
    // Rights are asked for by code. BSS10 is piezometer 10, which is among hal's stations; BSS11
    // exists but is not hal's; BSS99 matches no row.
    assertEquals(Json.obj("hasRights" -> true, "exists" -> true), rights("piezometry", "BSS10"))
    assertEquals(Json.obj("hasRights" -> true, "exists" -> true), rights("quality", "BSS30"))
    assertEquals(Json.obj("hasRights" -> false, "exists" -> true), rights("piezometry", "BSS11"))
    assertEquals(false, (rights("piezometry", "BSS99") \ "exists").as[Boolean])
  }

  @Test def getUserStationMapsPiezometersAndQualitometers(): Unit = {
    val controller = Main.injector.getInstance(classOf[UserStationController])
    val links = Seq(LinkStation(Some("1"), Some(1), None), LinkStation(Some("2"), Some(3), None),
      LinkStation(Some("3"), Some(1), Some("unknown")), LinkStation(None, Some(1), None))
    // Link type 1 becomes piezometry and type 3 becomes quality, each with the given mode. The
    // link carrying an error and the one without an id are dropped.
    assertEquals(Seq(UserStation("ivy", "piezometry", "1", Some("SINGLE")), UserStation("ivy", "quality", "2", Some("SINGLE"))),
      controller.getUserStation("ivy", "SINGLE", links))
  }
}
