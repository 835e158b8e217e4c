/*
 * Marker interface that makes its implementing model types Serializable.
 */
package com.zenrinex.baselibrary.model;

import java.io.Serializable;

public interface BaseModel extends Serializable {
}
