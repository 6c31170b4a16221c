package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * What an NVR reports it can do when first reached.
 */
public class NVRAbilityInitModel implements Serializable {
}
