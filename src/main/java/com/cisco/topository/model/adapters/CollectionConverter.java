package com.cisco.topository.model.adapters;

import java.util.Map;

import org.apache.jackrabbit.ocm.manager.collectionconverter.impl.DefaultCollectionConverterImpl;
import org.apache.jackrabbit.ocm.manager.objectconverter.ObjectConverter;
import org.apache.jackrabbit.ocm.mapper.Mapper;

/**
 * Stores the children of a container and the connections of a topology as child nodes.
 */
public class CollectionConverter extends DefaultCollectionConverterImpl {

    @SuppressWarnings("rawtypes")
    public CollectionConverter(Map atomicTypeConverters, ObjectConverter objectConverter, Mapper mapper) {
        super(atomicTypeConverters, objectConverter, mapper);
    }
}
