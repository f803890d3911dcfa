/*
 * Gives entities a Long id and bases equality and hashing on that id alone.
 */
package com.selvimex.domain.common;

import java.io.Serializable;

/**
 * Base of the back-end's entities: the record id, compared by equals and hashCode.
 */
public class MizeSceEntity implements Serializable {
   private static final long serialVersionUID = 1L;
   private Long id;

   public Long getId() {
      return id;
   }

   public void setId(Long id) {
      this.id = id;
   }

   /**
    * A null id hashes to 0, matching equals, where two null ids count as equal.
    */
   public int hashCode() {
      return id == null ? 0 : id.hashCode();
   }

   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      // instanceof accepts any subclass, so an EntityAction and a Reason with the same id are
      // equal. Likewise, all objects with a null id are equal, so a HashSet keeps only one of
      // them.
      if (obj == null || !(obj instanceof MizeSceEntity))
         return false;
      MizeSceEntity other = (MizeSceEntity) obj;
      return id == null ? other.id == null : id.equals(other.id);
   }
}
