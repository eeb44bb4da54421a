package com.brireno.dynamic;

/**
 * Data binding mapper of the com.brireno.dynamic module, which, like com.brireno.core, has no binding layouts of its own.
 */
public class DataBinderMapperImpl extends com.brireno.core.DataBinderMapperImpl {
}
