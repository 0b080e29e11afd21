/*
 * Request written under a randijoy XML root with code preset to "reg_telepuleskoordalapjan".
 * Session, szelesseg and hosszusag are optional, and any left null are omitted.
 */
package com.obbevex.randivonal.Models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "randijoy")
public class CityCountyRequest extends BaseDTO {
    @Element(required = false)
    public String code = "reg_telepuleskoordalapjan";
    @Element(required = false)
    public String session;
    @Element(required = false)
    public String szelesseg;
    @Element(required = false)
    public String hosszusag;
}
