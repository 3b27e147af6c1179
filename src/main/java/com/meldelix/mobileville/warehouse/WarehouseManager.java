/*
 * Keeps an in-memory warehouse: a map from proto entity id to a JSONObject whose keys are metadata
 * strings and whose values are item counts. Server data fills it through
 * parseWarehouseDataFromKingdom or parseWarehouseData, addItem and removeItem change it locally,
 * and getAnimalData and getAllProtoEntityIds read it. The animal methods change the local counts
 * first and then queue an ExpeditionTransaction with this object as its listener. The server
 * outcome arrives later through the ZMTransactionListener callbacks, which are passed on to the
 * single WarehouseManagerListener.
 */
package com.meldelix.mobileville.warehouse;

import android.util.Log;

import com.meldelix.mobile.transport.ZMTransaction;
import com.meldelix.mobile.transport.ZMTransactionListener;
import com.meldelix.mobile.transport.ZMTransactionManager;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.proto.ProtoEntity;
import com.meldelix.mobileville.proto.database.ProtoDatabase;
import com.meldelix.mobileville.transport.ExpeditionTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseManager implements ZMTransactionListener
{
   private static final String TAG = WarehouseManager.class.getSimpleName();

   private ProtoDatabase _protoDatabase; 
   /**
    * Maps proto entity id to its metadata-to-count object; initWarehouse replaces it whole, so it
    * is never null after construction.
    */
   private Map<Integer,JSONObject> _warehouse;
   private ZMTransactionManager _transactionManager;
   
   /**
    * Only one listener is held, and it may be null; the callbacks check for that.
    */
   private WarehouseManagerListener _listener;
   
   public WarehouseManager( ProtoDatabase protoDatabase, ZMTransactionManager transactionManager )
   { 
      // setup everything
      _protoDatabase = protoDatabase;
      _transactionManager = transactionManager;
      
      // create the empty internal model
      initWarehouse();
   }

   public void addListener( WarehouseManagerListener listener )
   {
      _listener = listener;
   }
   
   /**
    * Drops the collaborators but keeps the warehouse map. After this call the animal methods,
    * getSubType and getAnimalData dereference null fields, so they must not be called; success and
    * failure callbacks that still arrive are ignored because the listener is null.
    */
   public void cleanup()
   {
      _protoDatabase  = null;
      _transactionManager = null;
      
      _listener = null;
   }
   
   /*
    * Add/Remove items from warehouse.
    * 
    * Note: removeItem and addItem are pure local actions. The animal functions
    *       below also queue a transaction to send the update to the server.
    */
   
   public void removeItem( int protoEntityId, String metaData )
   {
      // An id with no entry is ignored, and nothing is created or logged for it.
      JSONObject metaDataToCount = _warehouse.get(protoEntityId);
      if (metaDataToCount != null)
      {
         Integer count = metaDataToCount.optInt(metaData);
         if (count != null)
         {
            count = count-1;
            try
            {
               metaDataToCount.put(metaData, count);
            }
            catch (JSONException e)
            {
               e.printStackTrace();
            }
         }
         Log.i(TAG, "warehouse removing " + protoEntityId + " metadata: " + metaData + " count is: " + metaDataToCount.optInt(metaData) + " should be: " + count);
      }
      
   }

   
   /**
    * The local count drops before the transaction is queued, so readers see the change at once; a
    * failed transaction is only reported to the listener and does not restore the count here.
    */
   public void tradeInAnimal( int protoEntityId, String metaData )
   {
      removeItem(protoEntityId, metaData);
      
      ExpeditionTransaction xact = new ExpeditionTransaction(this);
      xact.tradeInAnimal(protoEntityId, metaData);
      
      _transactionManager.addTransaction(xact, false);
   }
   
   /**
    * Same local-then-queue sequence as tradeInAnimal, but with releaseAnimal on the transaction.
    */
   public void releaseAnimal( int protoEntityId, String metaData )
   {
      removeItem(protoEntityId, metaData);
      
      ExpeditionTransaction xact = new ExpeditionTransaction(this);
      xact.releaseAnimal(protoEntityId, metaData);
      
      _transactionManager.addTransaction(xact, false);
   }
      
   
   /**
    * The local count rises before addAnimalToWarehouse is queued as a transaction.
    */
   public void addAnimal(int animalId, String metaData) {
	   
	   addItem(animalId, metaData);
	      
	   ExpeditionTransaction xact = new ExpeditionTransaction(this);
	   xact.addAnimalToWarehouse(animalId, metaData);
	      
	   _transactionManager.addTransaction(xact, false);
   }
   
   
   /**
    * Example: starting from an empty warehouse, calling addItem(7, "a") twice first creates {"a":
    * 1} under 7, then raises it to {"a": 2}.
    */
   public void addItem(int protoEntityId, String metaData)
   {
      try {
         JSONObject metaDataToCount = _warehouse.get(protoEntityId);
         if (metaDataToCount != null)
         {
            // optInt gives 0 for a metadata key that is not yet present, so a new key under an
            // existing id starts at 1.
            Integer count = metaDataToCount.optInt(metaData);
            count = count + 1;
            metaDataToCount.put(metaData, count);
         }
         else
         {
            JSONObject newMetaDataToCount = new JSONObject();
            newMetaDataToCount.put(metaData, 1);
            _warehouse.put(protoEntityId, newMetaDataToCount);
         }
      } catch (JSONException e) {
         Log.e(TAG, String.format("Unable to remove proto entity %d with metadata %s", protoEntityId, metaData));
      }
   }
   
   /**
    * Returns 0 when the database has no entity for the id; otherwise returns the numeric value of
    * its sub animal type.
    */
   public int getSubType(int protoEntityId) {
	   ProtoEntity entity = _protoDatabase.getProtoEntityById(protoEntityId);
	   if (entity != null) {
		   return entity.getSubAnimalType().getValue();
	   }
	   return 0;
   }
   
   /*
    * Move warehouse information from raw data to internal data model
    */   
   
   public void parseWarehouseDataFromKingdom(JSONObject kingdomUpdates)
   {
      // Resetting first makes a kingdom update replace the whole warehouse: ids absent from the
      // update are dropped, and an update with no "warehouse" object leaves the warehouse empty.
      initWarehouse();
      JSONObject warehouseData = kingdomUpdates.optJSONObject("warehouse");
      if (warehouseData != null)
      {
         parseWarehouseData(warehouseData);
      }
   }
   
   /**
    * Merges into the current map without clearing it. Each top-level key must parse as an integer
    * id, and its value, which must be a JSON object, replaces any earlier entry for that id.
    */
   public void parseWarehouseData(JSONObject data)
   {
      if (data == null)
         return;
      
      if(data.length() != 0)
      {
         try
         {
            JSONArray keys = data.names();
        
            for(int i = 0; i < keys.length(); i++) 
            {         
               try {
                  String key = keys.getString(i);

                  JSONObject container = data.getJSONObject(key);
                  _warehouse.put(Integer.parseInt(key), container);
               } catch (NumberFormatException e) {
                  // A non-numeric key is logged and skipped, and the loop goes on with the next
                  // key.
                  Log.e(TAG, "Unable to convert warehouse key to integer: %s");
               }
                     
            }
         }
         catch(JSONException e)
         {
            // A JSONException, such as a value that is not an object, ends the whole loop: keys
            // after it are not stored, while entries already stored stay.
            Log.e(TAG, "Unable to parse warehouse data: %s");
         }
      }
   }
   
   /**
    * Ids are returned as decimal strings, in the HashMap's iteration order, which is unspecified.
    */
   public ArrayList<String> getAllProtoEntityIds()
   {
      ArrayList<String> allIds = new ArrayList<String>();
      
      for (Integer i : _warehouse.keySet()) {
         allIds.add(i.toString());
      }
      
      return allIds;
   }
   
   /*
    * Query internal data model
    */
   
   public Map<ProtoEntity,ArrayList<String>> getAnimalData(int habitatProtoEntityId, EntitySubAnimalType animalSubType)
   {
      // For each warehouse id whose entity lives in the given habitat, builds a list that repeats
      // each metadata string as many times as its count. Example: {"a": 2, "b": 1} gives a, a, b,
      // in the order names() returns the keys.
      Map<ProtoEntity,ArrayList<String>> animalData = new HashMap<ProtoEntity,ArrayList<String>>();  // proto entity => genetics list
      
      // Scratch list that is reused and cleared for each entity; each map value is a fresh copy,
      // so clearing never alters results already stored.
      ArrayList<String> entityGenetics = new ArrayList<String>();
      JSONArray metaDataKeys;
      int numberOfThisAnimal;
      
      // get the protoEntities in bulk
      ArrayList<Integer> protoEntityIds = new ArrayList<Integer>();
      for (Integer protoEntityId : _warehouse.keySet())
      {
         protoEntityIds.add(protoEntityId);
      }
      
      // One bulk lookup that also takes animalSubType; an id with no entry in the returned map is
      // skipped below.
      Map<Integer, ProtoEntity> protoEntities = _protoDatabase.getProtoEntityMap(protoEntityIds, animalSubType);
      
      for (Map.Entry<Integer, JSONObject> warehouseEntry : _warehouse.entrySet())
      {
    	 ProtoEntity protoEntity = protoEntities.get(warehouseEntry.getKey());
    	 
         // check residence protoID and ignore if doesn't match habitatProtoEntityID
         if (protoEntity == null || protoEntity._residenceProtoEntityId != habitatProtoEntityId) {
        	 continue;
         } 
         
         // get genetics and skip if empty or null, meaning no animals of this type so far.
         JSONObject animalMetadata = _warehouse.get(warehouseEntry.getKey());
         
         // continue, not break: an empty entry is skipped, so matching animals later in the
         // iteration are still included.
         if (animalMetadata == null || animalMetadata.length() == 0) {
            continue;
         }
        
         // get the keys array of the nested object, and break if empty
         metaDataKeys = animalMetadata.names();
         if (metaDataKeys == null || metaDataKeys.length() == 0) {
            break;
         }
        
         numberOfThisAnimal = 0;
         entityGenetics.clear();
         
         // iterate over all genetic data
         for (int i=0; i<metaDataKeys.length(); ++i)
         {

            String metaDataKey = metaDataKeys.optString(i);
            
            int value = animalMetadata.optInt(metaDataKey);
            
            numberOfThisAnimal += value;
            
            for (int j=0; j<value; ++j) {
               entityGenetics.add(metaDataKey);
            }
         }
        
         // copy all genetics data up until the range of numberOfThisAnimal into a new array
         ArrayList<String> geneticsData = new ArrayList<String>();
         
         // Copies the first numberOfThisAnimal entries, which is the sum of the counts, out of the
         // scratch list.
         for (int i=0; i<numberOfThisAnimal; ++i) {
            geneticsData.add(entityGenetics.get(i));
         }
         
         // push them onto protoEntity, genetics data map
         animalData.put(protoEntity, geneticsData);
      }
      
      return animalData;
   }
   
   
   /*
    * ZMTransactionListener
    */
   
   @Override
   public void succeededWithResult(JSONObject result, ZMTransaction transaction)
   {
      // The result JSON is not passed on, only the transaction.
      if (_listener != null)
      {
         _listener.warehouseManagerTransactionSucceeded(transaction);
      }
   }
   
   @Override
   public void failedWithResult(JSONObject result, ZMTransaction transaction)
   {
      if (_listener != null)
      {
         _listener.warehouseManagerTransactionFailed(transaction);
      }
   }
   
   @Override
   public void maxRetriesReached(ZMTransaction transaction)
   {
      // Unlike the other two callbacks, this one is only logged and never reaches the listener.
      Log.e(TAG, "Max retries reached");
   }
   
   /*
    * Private
    */
   
   private void initWarehouse()
   {
      _warehouse = new HashMap<Integer,JSONObject>();
   }
}
