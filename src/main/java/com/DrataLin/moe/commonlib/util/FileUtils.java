/*
 * Returns the text after the last '/', or the whole path when it has none.
 */
package com.DrataLin.moe.commonlib.util;

public class FileUtils {

  public static String getFileName(String path) {
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
