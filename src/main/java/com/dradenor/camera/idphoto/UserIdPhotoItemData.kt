/*
 * Serializable record of name, param, type and id, compared by value as a data class.
 */
package com.dradenor.camera.idphoto

import java.io.Serializable

data class UserIdPhotoItemData(val name: String,
                               val param: String,
                               val type: Int,
                               val id: Int) : Serializable
