// Stand-in for the vendor ROM's miui.os.FileUtils: the extension of a file name, without the dot
// ("" when there is none).
package miui.os;

public class FileUtils {
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }
}
