package com.cisco.topository.model.annotations.validators;

/**
 * Marker interface for restrictor classes.
 * 
 */
public interface IPropertyRestrictor {

}
