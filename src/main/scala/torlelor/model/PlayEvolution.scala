/*
 * Holds one evolution record (id, hash, date, apply and revert scripts, state, last problem), with
 * a JSON format and an Anorm row parser that builds it from a SQL result row.
 */
package torlelor.model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.Format

case class PlayEvolution(
                          id: Int,
                          hash: String,
                          date: DateTime,
                          apply_script: String,
                          revert_script: String,
                          state: String,
                          lastProblem: String)

object PlayEvolution {
  import ai.x.play.json.Encoders._
  implicit val format: Format[PlayEvolution] = Jsonx.formatCaseClass[PlayEvolution]

  // Columns are read by position (1-based), not by name
  implicit val parser: RowParser[PlayEvolution] = {
    // The query must select columns in exactly this order; swapping two string columns would put
    // values in the wrong fields without any error.
    get[Int](1) ~
      get[String](2) ~
      get[DateTime](3) ~
      get[String](4) ~
      get[String](5) ~
      get[String](6) ~
      get[String](7) map {
      // The ~ pattern splits the chain in getter order.
      case id ~ hash ~ date ~ apply_script ~ revert_script ~ state ~ lastProblem =>
        PlayEvolution(id, hash, date, apply_script, revert_script, state, lastProblem)
    }
  }
}
