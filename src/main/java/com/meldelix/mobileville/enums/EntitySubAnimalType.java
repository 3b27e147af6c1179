/*
 * Catalogues animal species, each with a string key and a plain ordinal value, and resolves keys
 * and values back to constants through two hash maps filled once when the enum loads. Lookups that
 * miss return UNSPECIFIED, which is declared last.
 */
package com.meldelix.mobileville.enums;

import java.util.HashMap;
import java.util.Map;

public enum EntitySubAnimalType
{
	GIRAFFE ("Giraffe"),
	GAZELLE ("Gazelle"),
	ZEBRA ("Zebra"),
	BABOON ("Baboon"),
	RHINO ("Rhino"),
	CHEETAH ("Cheetah"),
	PUFFIN ("Puffin"),
	REINDEER ("Reindeer"),
	SEA_LION ("SeaLion"),
	ERMINE ("Ermine"),
	WINTER_GOOSE ("WinterGoose"),
	YETI ("Yeti"),
	CHAMELEON ("Chameleon"),
	LEMUR ("Lemur"),
	KOALA ("Koala"),
	TOUCAN ("Toucan"),
	MONKEY ("Monkey"),
	JAGUAR ("Jaguar"),
	TORTOISE ("Tortoise"),
	MEERCAT ("Meercat"),
	KANGAROO ("Kangaroo"),
	OSTRICH ("Ostrich"),
	BOBCAT ("Bobcat"),
	CAMEL ("Camel"),
	OTTER ("Otter"),
	PLATYPUS ("Platypus"),
	FLAMINGO ("Flamingo"),
	CROCODILE ("Crocodile"),
	HIPPO ("Hippo"),
	ANACONDA ("Anaconda"),
	ELK ("Elk"),
	BOAR ("Boar"),
	MOOSE ("Moose"),
	GORILLA ("Gorilla"),
	PANTHER ("Panther"),
	PANDA ("Panda"),
	SEAL ("Seal"),
	PENGUIN ("Penguin"),
	WALRUS ("Walrus"),
	ARCTIC_FOX ("ArcticFox"),
	ARCTIC_WOLF ("ArcticWolf"),
	POLAR_BEAR ("PolarBear"),
	RAM ("Ram"),
	LYNX ("Lynx"),
	ALPACA ("Alpaca"),
	IBEX ("Ibex"),
	COUGAR ("Cougar"),
	EAGLE ("Eagle"),
	PEACOCK ("Peacock"),
	SLOTH ("Sloth"),
	KINKAJOU ("Kinkajou"),
	CHIMPANZEE ("Chimpanzee"),
	PYTHON ("Python"),
	BENGAL_TIGER ("BengalTiger"),
	AARDVARK ("Aardvark"),
	HONEY_BADGER ("HoneyBadger"),
	ELEPHANT ("Elephant"),
	HYENA ("Hyena"),
	VULTURE ("Vulture"),
	LION ("Lion"),
	ORANGUTAN ("Orangutan"),
	PARROT ("Parrot"),
	TASMANIAN_DEVIL ("TasmanianDevil"),
	KOMODO_DRAGON ("KomodoDragon"),
	TREE_KANGAROO ("TreeKangaroo"),
	FLYING_FOX ("FlyingFox"),
	STEGOSAURUS ("Stegosaurus"),
	GALLIMIMUS ("Gallimimus"),
	ANKYLOSAURUS ("Ankylosaurus"),
	VELOCIRAPTOR ("Velociraptor"),
	EDMONTONIA ("Edmontonia"),
	T_REX ("TRex"),
	DILOPHOSAURUS ("Dilophosaurus"),
	TRICERATOPS ("Triceratops"),
	PARASAUROLOPHUS ("Parasaurolophus"),
	DIPROTODON ("Diprotodon"),
	PTERODACTYL ("Pterodactyl"),
	DIPLODOCUS ("Diplodocus"),
	UNSPECIFIED("");
	
	/**
	 * Both maps must be declared above the static block: static initializers run in text order, so
	 * moving them below would leave them null when the block fills them.
	 */
	private static Map<String, EntitySubAnimalType> keyMap = new HashMap<String, EntitySubAnimalType>();
	private static Map<Integer, EntitySubAnimalType> valueMap = new HashMap<Integer, EntitySubAnimalType>();
	
	private final String mKey;

	static
	{
		// Each key and each ordinal is distinct, so no map entry overwrites another.
		for (EntitySubAnimalType e : EntitySubAnimalType.values())
		{
			valueMap.put(e.getValue(), e);
			keyMap.put(e.getKey (), e);
		}
	}
	
	EntitySubAnimalType(String key)
	{
		mKey = key;
	}
	
	public int getValue()
	{
		// Unlike the bit-flag enums here, the value is the ordinal itself, e.g. RHINO gives 4 and
		// UNSPECIFIED 78; inserting or reordering constants shifts every later value.
		return this.ordinal();
	}
	
	public String getKey ()
	{
		return mKey;
	}

	public static EntitySubAnimalType getEntitySubTypeAnimalByKey (String key)
	{
		// A null or unknown key returns UNSPECIFIED, since HashMap.get yields null for both.
		EntitySubAnimalType result = keyMap.get (key);
		
		if (result == null)
		{
			result = EntitySubAnimalType.UNSPECIFIED;
		}
		
		return result;
	}
	
    public static EntitySubAnimalType getEntitySubTypeAnimalByValue(int value)
    {
        // Negative or out-of-range values, such as 79, also fall back to UNSPECIFIED.
        EntitySubAnimalType result = valueMap.get (value);
        
        if (result == null)
        {
        	result = EntitySubAnimalType.UNSPECIFIED;
        }
        
        return result;
    }
}
