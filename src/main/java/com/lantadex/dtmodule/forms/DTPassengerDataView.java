package com.lantadex.dtmodule.forms;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;

/**
 * Data view for a passenger.
 */
public class DTPassengerDataView extends DTContainerInputDataView {

    /**
     * Adult passenger type.
     */
    public static String kDTAdultPassenger = "adult";

    /**
     * Boy passenger type.
     */
    public static String kDTBoyPassenger = "child";

    private String type;
    /**
     * Template in which each "{{name}}" is replaced by the value of the input with that name, a
     * missing value counting as empty. getDescriptionFormat returns the filled-in text and never
     * the template unchanged. It gives "" for a null or empty template, when nothing was replaced,
     * or when the result is exactly one space. For example, "{{first}} {{last}}" with first = "X"
     * and last unset gives "X ".
     */
    private String descriptionFormat;

    /**
     * Gets description format.
     *
     * @return Description format.
     */
    public String getDescriptionFormat() {

        // Inicializar la descripción
        String description = "";

        // Comprobar si hay formato de descripción
        if (descriptionFormat != null && !descriptionFormat.isEmpty()) {

            // Inicializar la descripción a partir del formato de descripción
            String descriptionAux = descriptionFormat;

            // Recorrer los grupos
            for (DTGroupInputDataView group : this.getGroups()) {

                // Recorrer las entradas del grupo
                for (DTInputDataView input : group.getInputs()) {

                    // Comprobar si no hay entrada
                    if (input.getName() == null)

                        // Ir a la siguiente entrada
                        continue;

                    // Sustituir nombre por valor en la descripción
                    descriptionAux = descriptionAux.replace("{{" + input.getName() + "}}", (input.getValue() == null) ? "" : input.getValue());
                }
            }

            // Comprobar si la descripción equivale a un espacio
            if (descriptionAux.equals(" "))

            // Descartar descripción
            descriptionAux = "";

            // Comprobar si la descripción ha cambiado
            if (descriptionAux.equals(descriptionFormat) == false) {

                // Obtener descripción
                description = descriptionAux;
            }
        }

        // Devolver la descripción
        return description;
    }

    /**
     * Gets type.
     *
     * @return Type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets description format.
     *
     * @param descriptionFormat Description format.
     */
    public void setDescriptionFormat(String descriptionFormat) {
        // Inputs are applied in group order, so a value that itself contains "{{other}}" is filled
        // in by a later input named other.
        this.descriptionFormat = descriptionFormat;
    }

    /**
     * Sets type.
     *
     * @param type Type.
     */
    public void setType(String type) {
        this.type = type;
    }

}
