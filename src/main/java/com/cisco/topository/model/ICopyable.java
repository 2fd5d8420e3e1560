package com.cisco.topository.model;

/**
 * <p>
 * Objects implementing this interface can return a "deep copy" of themselves.
 * </p>
 */
public interface ICopyable {

  /**
   * <p>
   * Returns a deep copy of this object (implying that all child objects are
   * properly cloned and linked).
   * </p>
   * 
   * @return Deep copy of this object.
   */
  ICopyable deepCopy();

}
