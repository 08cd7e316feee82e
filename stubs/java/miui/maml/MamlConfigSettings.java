// Stand-in for the vendor ROM's MAML theme engine (miui.maml.MamlConfigSettings). A stock device stores no theme
// configs.
package miui.maml;

public class MamlConfigSettings {
    public static boolean containsConfig(String config) {
        return false;
    }
}
