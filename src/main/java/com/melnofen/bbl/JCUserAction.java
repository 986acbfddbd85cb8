package com.melnofen.bbl;

/**
 * Base of the user action codes; the codes themselves are in JCUserActionStandard.
 */
public interface JCUserAction {
}
