/*
 * Five constants naming action kinds, with no fields, constructors or methods.
 */
package com.ixbenor.objects.Enum;

public enum EnumTipoAccion
{
    INICIAR_ESTANCIA,
    INICIAR_RECARGA,
    VER_PARKINGS,
    VER_ESTACIONES,
    ESCANEAR_SANCION;
}
