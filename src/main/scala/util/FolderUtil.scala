package util

import java.io.File

object FolderUtil {

  /**
    * Liste récursivement les fichiers contenus dans le répertoire @dir et dont l'extension est dans @extensions
    * @param dir le répertoire à lister
    * @param extensions Les extensions recherchées
    * @return Une séquence de tous les fichiers comportant une des extensions
    */
  def getAllListOfFilesWithExtensions(dir: File, extensions: Seq[String]): Option[Seq[File]] = {
    // A missing directory gives None, and so does an empty one.
    if (!dir.exists()) {
      None
    } else {
      val listSubDirectory = recursiveListFiles(dir)
      if (listSubDirectory != null) {
        if (listSubDirectory.nonEmpty) {
          val listFilesSubdir = listSubDirectory.flatMap {
            // Directories are dropped here; their contents were already listed by the recursion.
            case f: File if f.isDirectory => None
            case f: File => f :: Nil
            case _ => None
          }
          Some(listFilesSubdir.filter { file =>
            // The name's suffix is matched case-sensitively, so "csv" matches both "a.csv" and
            // "acsv".
            extensions.exists(file.getName.endsWith(_))
          })
        } else {
          None
        }
      } else {
        None
      }
    }
  }

  /**
    * Permet d'extraire les fichiers contenus dans le chemin passé en paramètre
    * Cette fonction est récursive
    * @param dir le chemin qui doit être scanné
    * @return Une séquence de fichiers (java.io.File)
    */
  def recursiveListFiles(dir: File): Seq[File] = {
    val files = dir.listFiles
    if (files != null) {
      files ++ files.filter(_.isDirectory).flatMap(recursiveListFiles)
    } else {
      // listFiles returns null when dir is not a directory or cannot be read.
      files
    }
  }

}
