/*
 * A team's id, name, image, captain and owner, as Serializable strings.
 */
package com.BelveDex.data;

import java.io.Serializable;

public class TeamItem implements Serializable {
    public String teamId, teamName, teamImage, captain, owner;
}
