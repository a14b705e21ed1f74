/*
 * Tests helpers outside the handlers: recursive file listing, parameter lookup, the JSON of
 * outputs, and reading play_evolutions rows into PlayEvolution.
 */
import java.nio.file.Files

import anorm.SQL
import domain.output.{ContactOutput, UserViewOutput}
import model.{UserParameter, UserView}
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import torlelor.model.PlayEvolution
import util.{FolderUtil, UserParameterUtil}

class UtilTest {

  @Test def folderUtilListsFilesWithExtensionsRecursively(): Unit = {
    val dir = Files.createTempDirectory("folder").toFile
    // Builds a.csv, b.txt and sub/c.csv; mkdirs creates sub before its file is made.
    Seq("a.csv", "b.txt", "sub/c.csv").foreach { name =>
      val file = new java.io.File(dir, name)
      file.getParentFile.mkdirs()
      file.createNewFile()
    }
    // Both csv files are found, including the one in the subfolder, and b.txt is skipped; a
    // missing folder gives None.
    assertEquals(Some(Seq("a.csv", "c.csv")), FolderUtil.getAllListOfFilesWithExtensions(dir, Seq("csv")).map(_.map(_.getName).sorted))
    assertEquals(None, FolderUtil.getAllListOfFilesWithExtensions(new java.io.File(dir, "missing"), Seq("csv")))
  }

  @Test def userParametersAreReadFromTheEnvironment(): Unit = {
    assertEquals("/documents", UserParameterUtil.getParamValue("CheminDocuments"))
    assertEquals("", UserParameterUtil.getParamValue("Unknown"))
    val params = UserParameterUtil.getParams()
    assertEquals(20, params.size)
    assertTrue(params.contains(UserParameter("CheminDocuments", "/documents")))
  }

  @Test def outputsAsJson(): Unit = {
    assertEquals(Json.obj("panel" -> "map", "visible" -> true), Json.toJson(UserViewOutput.toUserOutput(UserView("map", visible = true))))
    val contact = Json.obj("name" -> "Ada", "email" -> "ada@example.org")
    // Reading and then writing a ContactOutput must give back the same JSON.
    assertEquals(contact, Json.toJson(contact.as[ContactOutput]))
  }

  @Test def playEvolutionsAreReadAndWritten(): Unit = {
    // UtilTest does not read started in its constructor, so this test starts the service itself to
    // get the evolutions table.
    Fixture.started
    val evolutions = Main.database.withConnection { implicit c =>
      SQL("select id, hash, applied_at, apply_script, revert_script, state, last_problem from play_evolutions").as(PlayEvolution.parser.*)
    }
    val json = Json.toJson(evolutions.head)
    assertEquals(1, (json \ "id").as[Int])
    assertEquals("applied", (json \ "state").as[String])
    assertTrue((json \ "apply_script").as[String].contains("create table piezometres"))
    // The applied_at column is written under "date", to the second and with no zone.
    assertTrue((json \ "date").as[String].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"))
  }
}
