/*
 * Enumerates the value kinds a parameter can have; CustomGsonTest fails while one of them lacks a
 * sample.
 */
package com.dranedor.koko.configuration;

/**
 * The kinds of value a DataDefinition may hold. DataSerializer and DataDeserializer
 * read and write "data" by this type.
 */
public enum DataType {
	DATE, DOUBLE, ENUM, INT, LONG, STRING
}
