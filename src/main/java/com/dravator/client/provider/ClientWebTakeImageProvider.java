/*
 * Subclasses FileProvider unchanged, so it works as FileProvider under its own class name.
 */
package com.dravator.client.provider;

import androidx.core.content.FileProvider;

public class ClientWebTakeImageProvider extends FileProvider {
}
