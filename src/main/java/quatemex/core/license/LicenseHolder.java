/*
 * Empty deprecated class with no members or behavior.
 */
package quatemex.core.license;

@Deprecated
public class LicenseHolder
{
}
