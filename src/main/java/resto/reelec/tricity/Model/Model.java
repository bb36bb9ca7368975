/*
 * Holds one entry of the more-apps list; only the link and the name can be read back, while the
 * logo and package name can only be set.
 */
package resto.reelec.tricity.Model;

/**
 * One app of the more-apps list.
 */
public class Model
{
    private String logo, link, packageName, name;

    public void setLogo(String logo) { this.logo = logo; }
    public void setLink(String link) { this.link = link; }
    public String getLink() { return link; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
}
