/*
 * Declares a public class StructDef that has no members at all.
 */
package Dravidor;

public class StructDef {

};
