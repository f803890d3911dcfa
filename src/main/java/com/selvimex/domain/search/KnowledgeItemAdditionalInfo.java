/*
 * Carries text properties about a stored item (paths, file name and size, titles, ids and
 * processing flags) plus a map of Long sequence numbers, on top of the MizeSceEntity base. The
 * accessors only read and replace fields; the logic lives in equals, hashCode and toString. equals
 * first defers to the superclass, then requires the same runtime class, then compares a fixed
 * subset of fields null-safely. hashCode mixes the superclass hash with just two of those fields,
 * so equal objects still hash alike as long as the superclass keeps that contract too.
 */
package com.selvimex.domain.search;

import com.selvimex.domain.common.MizeSceEntity;

import java.util.HashMap;
import java.util.Map;

public  class KnowledgeItemAdditionalInfo extends MizeSceEntity {
   /**
    * Fixed version id for Java serialization; if instances are serialized, changing it makes
    * earlier serialized forms fail to load.
    */
   private static final long serialVersionUID = -4022065987258736934L;
   private String autoDownload;
   private String extractLinksFromIndexFile;
   private String indexProcessType;
   private String addToIndex;
   private String rootFilePath;
   private String coverPage;
   private String image3dUrl;
   private String fileSize;
   private String bookTitle;
   private String itemSourceId;
   private String replaceDocId;
   private String logFilePath;
   private String fileName;
   private String parentPath;
   private String relativePath;

   /**
    * Starts as an empty map, so getSequnceNumbers returns null only if a caller passes null to the
    * setter. The getter hands out the live map, so callers add entries in place, and the setter
    * stores the given map without copying.
    */
   private Map<Long,Long> sequnceNumbers = new HashMap<Long,Long>();

   private String cachePath;


   public String getExtractLinksFromIndexFile() {
      return extractLinksFromIndexFile;
   }
   public void setExtractLinksFromIndexFile(String extractLinksFromIndexFile) {
      this.extractLinksFromIndexFile = extractLinksFromIndexFile;
   }
   public String getAutoDownload() {
      return autoDownload;
   }
   public void setAutoDownload(String autoDownload) {
      this.autoDownload = autoDownload;
   }
   public String getAddToIndex() {
      return addToIndex;
   }
   public void setAddToIndex(String addToIndex) {
      this.addToIndex = addToIndex;
   }
   public String getParentPath() {
      return parentPath;
   }
   public void setParentPath(String parentPath) {
      this.parentPath = parentPath;
   }
   public String getRelativePath() {
      return relativePath;
   }
   public void setRelativePath(String relativePath) {
      this.relativePath = relativePath;
   }
   public String getRootFilePath() {
      return rootFilePath;
   }
   public void setRootFilePath(String rootFilePath) {
      this.rootFilePath = rootFilePath;
   }
   public String getIndexProcessType() {
      return indexProcessType;
   }
   public void setIndexProcessType(String indexProcessType) {
      this.indexProcessType = indexProcessType;
   }

   public String getBookTitle() {
      return bookTitle;
   }
   public void setBookTitle(String bookTitle) {
      this.bookTitle = bookTitle;
   }
   public String getFileSize() {
      return fileSize;
   }
   public void setFileSize(String fileSize) {
      this.fileSize = fileSize;
   }
   public String getItemSourceId() {
      return itemSourceId;
   }
   public void setItemSourceId(String itemSourceId) {
      this.itemSourceId = itemSourceId;
   }
   public String getCoverPage() {
      return coverPage;
   }
   public void setCoverPage(String coverPage) {
      this.coverPage = coverPage;
   }
   public String getLogFilePath() {
      return logFilePath;
   }
   public void setLogFilePath(String logFilePath) {
      this.logFilePath = logFilePath;
   }
   public String getReplaceDocId() {
      return replaceDocId;
   }
   public void setReplaceDocId(String replaceDocId) {
      this.replaceDocId = replaceDocId;
   }
   public String getImage3dUrl() {
      return image3dUrl;
   }
   public void setImage3dUrl(String image3dUrl) {
      this.image3dUrl = image3dUrl;
   }
   public Map<Long, Long> getSequnceNumbers() {
      return sequnceNumbers;
   }
   public void setSequnceNumbers(Map<Long, Long> sequnceNumbers) {
      this.sequnceNumbers = sequnceNumbers;
   }
   public String getCachePath() {
      return cachePath;
   }
   public void setCachePath(String cachePath) {
      this.cachePath = cachePath;
   }
   public String getFileName() {
      return fileName;
   }
   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   /**
    * Starts from the superclass hash and folds in coverPage, then image3dUrl, with multiplier 31,
    * a null field counting as 0; for example, with a super hash of 5, coverPage null and
    * image3dUrl hashing to 2, the result is 31*(31*5+0)+2 = 4807.
    */
   public int hashCode() {
      final int prime = 31;
      int result = super.hashCode();
      result = prime * result + ((coverPage == null) ? 0 : coverPage.hashCode());
      result = prime * result + ((image3dUrl == null) ? 0 : image3dUrl.hashCode());
      return result;
   }
   /**
    * Equal only when the superclass says so, the classes match exactly (so a subclass instance
    * never equals this class), and each compared field is either null on both sides or equal by
    * String.equals. extractLinksFromIndexFile, parentPath and sequnceNumbers play no part.
    */
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      // Runs before the class check so the superclass decides on its own fields, and a rejection
      // there ends the comparison early.
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      KnowledgeItemAdditionalInfo other = (KnowledgeItemAdditionalInfo) obj;
      // The same null-safe pattern repeats for each field below: two nulls match, one null against
      // a value fails, and otherwise String.equals decides.
      if (coverPage == null) {
         if (other.coverPage != null)
            return false;
      } else if (!coverPage.equals(other.coverPage))
         return false;
      if (image3dUrl == null) {
         if (other.image3dUrl != null)
            return false;
      } else if (!image3dUrl.equals(other.image3dUrl))
         return false;
      // The fields from here on affect equality but not hashCode, so objects that differ only in
      // them share a hash and collide in hash-based collections.
      if (fileSize == null) {
         if (other.fileSize != null)
            return false;
      } else if (!fileSize.equals(other.fileSize))
         return false;
      if (bookTitle == null) {
         if (other.bookTitle != null)
            return false;
      } else if (!bookTitle.equals(other.bookTitle))
         return false;
      if (itemSourceId == null) {
         if (other.itemSourceId != null)
            return false;
      } else if (!itemSourceId.equals(other.itemSourceId))
         return false;
      if (replaceDocId == null) {
         if (other.replaceDocId != null)
            return false;
      } else if (!replaceDocId.equals(other.replaceDocId))
         return false;
      if (logFilePath == null) {
         if (other.logFilePath != null)
            return false;
      } else if (!logFilePath.equals(other.logFilePath))
         return false;
      if (addToIndex == null) {
         if (other.addToIndex != null)
            return false;
      } else if (!addToIndex.equals(other.addToIndex))
         return false;
      if (rootFilePath == null) {
         if (other.rootFilePath != null)
            return false;
      } else if (!rootFilePath.equals(other.rootFilePath))
         return false;
      if (indexProcessType == null) {
         if (other.indexProcessType != null)
            return false;
      } else if (!indexProcessType.equals(other.indexProcessType))
         return false;
      if (fileName == null) {
         if (other.fileName != null)
            return false;
      } else if (!fileName.equals(other.fileName))
         return false;
      if (cachePath == null) {
         if (other.cachePath != null)
            return false;
      } else if (!cachePath.equals(other.cachePath))
         return false;
      if (autoDownload == null) {
         if (other.autoDownload != null)
            return false;
      } else if (!autoDownload.equals(other.autoDownload))
         return false;
      if (relativePath == null) {
         if (other.relativePath != null)
            return false;
      } else if (!relativePath.equals(other.relativePath))
         return false;
      // Reached only after every listed field has matched.
      return true;
   }
   /**
    * Builds a one-line summary by concatenation; null fields print as the word null, and
    * sequnceNumbers prints through the map's own toString.
    */
   public String toString() {
      return "KnowledgeItemAdditionalInfo [indexProcessType=" + indexProcessType +",addToIndex="+addToIndex
      +",rootFilePath="+rootFilePath +",coverPage="+coverPage+",fileSize="+fileSize+",fileName="+fileName
      +",bookTitle="+bookTitle+",itemSourceId="+itemSourceId+",replaceDocId="+replaceDocId+",logFilePath="+logFilePath+",sequnceNumbers="+sequnceNumbers
      +",cachePath="+cachePath+",image3dUrl="+image3dUrl+"autoDownload="+autoDownload+"extractLinksFromIndexFile="+extractLinksFromIndexFile+"]";
   }

}
