package util

import model.UserParameter

object UserParameterUtil {

  /**
   * Keys are the parameter names callers ask for; values are the environment variables read for
   * them.
   */
  private val listParametersMapped = Map(
    "CheminDocuments" -> "DOCUMENTS_DIRECTORY",
    "CheminEdition" -> "EDITION_DIRECTORY",
    "CheminExport" -> "EXPORT_DIRECTORY",
    "CheminModeles" -> "MODELS_DIRECTORY",
    "CheminPhotos" -> "PICTURES_DIRECTORY",
    "CheminR" -> "R_DIRECTORY",
    "ExploitationAEP" -> "EXPLOITATION_AEP",
    "FichierAide" -> "HELP_FILE",
    "Nommage_Fichier" -> "EDITION_NAME",
    "exportCalc" -> "EXPORT_CALC",
    "exportCSV" -> "EXPORT_CSV",
    "exportExcel" -> "EXPORT_EXCEL",
    "LogLevel" -> "LOG_LEVEL",
    "ContexteInternational" -> "INTERNATIONAL_CONTEXT",
    "TypeProjection" -> "PROJECTION_TYPE",
    "Determinateur" -> "CONTRIBUTOR_TYPE",
    "TwitterUser" -> "TWITTER_USER",
    "passwordPolicy" -> "PASSWORD_POLICY",
    "materielAccessRight" -> "MATERIEL_ACCESS_RIGHT",
    "PageApresConnexion" -> "PAGE_APRES_CONNEXION"
  )

  /**
    * Retourne la valeur du paramètre passée au conteneur
    * @param paramName Le nom du paramètre utilisateur
    * @return La valeur passée au conteneur ou chaîne vide si le paramètre est inconnu
    */
  def getParamValue(paramName: String): String = {
    var result = ""
    listParametersMapped
      .filter(s => paramName == s._1)
      .foreach { s =>
        // getenv returns null for an unset variable, so a known name can yield null; only an
        // unknown name yields the empty string.
        result = System.getenv(s._2)
      }
    result
  }

  /**
    * Permet de lister les paramètres utilisateurs connus de l'applicatif
    * @return Une séquence de paramètres utilisateurs [[UserParameter]]
    */
  def getParams(): Seq[UserParameter] = {
    var listParams = Seq.empty[UserParameter]
    // A Map this large does not keep declaration order, so results are not in the order listed
    // above.
    listParametersMapped
      .map { p =>
        val s = System.getenv(p._2)
        listParams = listParams :+ UserParameter.toUserParameter(p._1, s)
      }
    listParams
  }

}
