/*
 * Pairs a string key with a list of strings; the reference is fixed but the list itself stays
 * mutable.
 */
package app.model

class KeyedList(val key: String, val inhalt: ArrayList<String>)
