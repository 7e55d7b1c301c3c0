/*
 * Declares an empty type with no members.
 */
package pl.quanelio.magazyn;

public class DokMagazynoweTowary
{
}
