/*
 * Tests the calls that go to OtherServices: unit stations added by a station update, the contact
 * DAO round trip, and piezometer network links.
 */
import Fixture._
import dao.rpc.{ContactDao, PiezometerNetworkLinkDao}
import domain.input.{ContactDuplicateInput, ContactInput, PiezometerNetworkLink}
import domain.output.ContactOutput
import fr.aquasys.rabbitmq.api.constant.SecurityRouting._
import org.junit.Assert._
import org.junit.Test

class OtherServicesTest {
  started

  @Test def updateStationsAddsTheStationsOfUnits(): Unit = {
    exec("insert into aep_unites_prod values (7, 'P7')")
    exec("insert into aep_udi values (8, 'D8')")
    exec("""insert into unit_station_links values ('production', 7, 1, '101', null), ('production', 7, 3, '102', null),
      ('production', 7, 5, '103', null), ('distribution', 8, 2, '104', null), ('distribution', 8, 4, '105', null),
      ('distribution', 8, 1, '101', null), ('distribution', 9, 1, '106', null)""")
    // jon gets the units production 7 and distribution 8. Their links add 101 (type 1), 102 (3),
    // 104 (2) and 105 (4), while 103 (type 5) and unit 9's 106 are absent. 101 is linked to both
    // units but appears once.
    call(USER_STATIONS_UPDATE, """{"login":"jon","stations":[{"login":"jon","stationType":"production","stationCode":"7"},
      {"login":"jon","stationType":"distribution","stationCode":"8"}]}""")
    val stations = call(USER_STATIONS_READ, """{"login":"jon"}""").as[Seq[Map[String, String]]].map(s => s("stationType") + ":" + s("stationCode"))
    // Sorted, so the check ignores the order in which stations are stored.
    assertEquals(Seq("distribution:8", "hydrometry:104", "piezometry:101", "pluviometry:105", "production:7", "quality:102"), stations.sorted)
  }

  @Test def contactDao(): Unit = {
    val contacts = Main.injector.getInstance(classOf[ContactDao])
    val id = contacts.createContact(ContactOutput("Ada", "ada@example.org")).id.get
    assertEquals(ContactInput(id, "Ada", "ada@example.org"), contacts.getContact(id))
    assertEquals(1, contacts.updateContact(ContactInput(id, "Ada L", "ada@example.org")).update)
    assertEquals(ContactInput(id, "Ada L", "ada@example.org"), contacts.getContact(id))
    // Duplicating gives a new contact with a different id and the same fields.
    val copy = contacts.duplicateContact(ContactDuplicateInput("Ada L", "ada@example.org")).id.get
    assertNotEquals(id, copy)
    assertEquals(ContactInput(copy, "Ada L", "ada@example.org"), contacts.getContact(copy))
  }

  @Test def piezometerNetworkLinks(): Unit = {
    exec("insert into network_stations values (12, 'piezometry', 201), (12, 'quality', 202), (13, 'piezometry', 203)")
    // Only network 12's piezometry row comes back; the quality row and network 13 are left out.
    assertEquals(Seq(PiezometerNetworkLink(12, 201)), Main.injector.getInstance(classOf[PiezometerNetworkLinkDao]).getStationLink(12))
  }
}
