/*
 * Root element "list", holding each repeated "license" element as a LicenseEntity from
 * quatemex.core.xml.impl.LicenseParser. Lombok supplies its accessors.
 */
package quatemex.core.license;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import quatemex.core.xml.impl.LicenseParser.LicenseEntity;

@Deprecated
@XmlRootElement(name = "list")
@Data
@XmlAccessorType(XmlAccessType.NONE)
public class LicensesEntity
{
    @XmlElement(name = "license")
    private List<LicenseEntity> licenses;
}
