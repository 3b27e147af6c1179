-- proto.db.jet: the game's proto tables (column order as DbSchema; read by position where noted).
-- The build makes src/main/assets-gen/proto.db.jet from this file with sqlite3.
PRAGMA page_size = 16384;
-- DbSchema L59-153, ProtoEntityLight L58-96, ProtoEntity L294-420, ProtoDatabaseImpl L972-1788
CREATE TABLE protoEntities (
  id INTEGER PRIMARY KEY,            -- 0
  residenceProtoEntityId INTEGER,    -- 1  animal -> its habitat proto id (queried)
  loveId INTEGER,                    -- 2  -> protoLoveTables.id
  probId INTEGER,                    -- 3
  animalSchemaId INTEGER,            -- 4  -> protoAnimalSchema.id
  breedCostTableId INTEGER,          -- 5
  nestProtoEntityId INTEGER,         -- 6  animal -> ZooNest proto id
  pettingMinigameId INTEGER,         -- 7
  cleaningMinigameId INTEGER,        -- 8
  animSpeedScale REAL,               -- 9
  animalPositions TEXT,              -- 10 "x,y,x,y,x,y" (max 3 points, ProtoEntity L350-371)
  availableInStore TEXT,             -- 11 't'/'f'
  babyBreedingCost INTEGER,          -- 12
  babyGoldCost INTEGER,              -- 13
  babyMaxWeight INTEGER,             -- 14
  babyMinWeight INTEGER,             -- 15
  boostCost INTEGER,                 -- 16
  breedingLoveCost INTEGER,          -- 17
  breedingRandomGoldCost INTEGER,    -- 18
  buildLimit INTEGER,                -- 19
  buildStageEnergyCost INTEGER,      -- 20
  buildStageXP INTEGER,              -- 21
  buildStagesRequired INTEGER,       -- 22
  buildTime REAL,                    -- 23
  canFlip TEXT,                      -- 24
  cashCost INTEGER,                  -- 25
  cashSpecialBuyCost INTEGER,        -- 26
  cheapnessTuner REAL,               -- 27
  cleanedGoldBonus INTEGER,          -- 28
  cleanedGoldReward INTEGER,         -- 29
  cleanedXpBonus INTEGER,            -- 30
  cleanedXpReward INTEGER,           -- 31
  collisionData TEXT,                -- 32
  collisionOffsetX INTEGER,          -- 33
  collisionOffsetY INTEGER,          -- 34
  decalZOrder INTEGER,               -- 35
  deliveryCashCost INTEGER,          -- 36
  deliveryTime INTEGER,              -- 37 seconds
  entityType TEXT,                   -- 38 EntityType key (see 1.6)
  friendSlots INTEGER,               -- 39
  giftable TEXT,                     -- 40
  goldCost INTEGER,                  -- 41
  goldSellValue INTEGER,             -- 42
  goldTradeValue INTEGER,            -- 43
  happyGoldReward INTEGER,           -- 44
  happyXpReward INTEGER,             -- 45
  iconPng TEXT,                      -- 46
  isNewStoreItem TEXT,               -- 47 't'/'f'
  lockedOnAchievementLevel INTEGER,  -- 48
  loveCost INTEGER,                  -- 49
  maxNumResident INTEGER,            -- 50
  minAssetVersion INTEGER,           -- 51
  moveChildCost INTEGER,             -- 52
  movementSpeed REAL,                -- 53
  nestPosition TEXT,                 -- 54 "x,y"
  npcAvatar TEXT,                    -- 55
  obstructionSizeX INTEGER,          -- 56 grid cells (habitat sprite size = cells*cellWidth)
  obstructionSizeY INTEGER,          -- 57
  orderInHabitat INTEGER,            -- 58
  pettedGoldBonus INTEGER,           -- 59
  pettedGoldReward INTEGER,          -- 60
  pettedXpBonus INTEGER,             -- 61
  pettedXpReward INTEGER,            -- 62
  populationCost INTEGER,            -- 63
  prohibitEdit TEXT,                 -- 64
  prohibitMove TEXT,                 -- 65
  prohibitSell TEXT,                 -- 66
  props TEXT,                        -- 67 "propProtoId,x,y,..." (multiple of 3)
  rarity TEXT,                       -- 68 'Common'|'Uncommon'|'Rare'|'Epic'
  requiredLevel INTEGER,             -- 69
  requiredPopulation INTEGER,        -- 70
  reskinLoveTotalCost INTEGER,       -- 71
  reskinPatternCost INTEGER,         -- 72
  reskinPrimaryCost INTEGER,         -- 73
  reskinSecondaryCost INTEGER,       -- 74
  reskinTertiaryCost INTEGER,        -- 75
  soundBuildComplete TEXT,           -- 76
  soundGather TEXT,                  -- 77
  soundPlaced TEXT,                  -- 78
  soundSelect TEXT,                  -- 79 NOT NULL for storeCategory='Animal' rows (see 1.7)
  soundSelectWhileGrowing TEXT,      -- 80
  storeCategory TEXT,                -- 81
  storeImageUrl TEXT,                -- 82 resource-name stem, NOT NULL for store items
  storePriority INTEGER,             -- 83
  subType TEXT,                      -- 84 EntitySubAnimalType / EntitySubHabitatType key
  witheredTime INTEGER,              -- 85
  xpReward INTEGER,                  -- 86
  xpSellValue INTEGER,               -- 87
  xpTradeValue INTEGER,              -- 88
  parentProtoEntityId INTEGER        -- 89 NOT in DbSchema; queried by name (ProtoDatabaseImpl L1235-1237)
);

-- DbSchema L417-450, ProtoVisual L63-191, ProtoDatabaseImpl L556-643
CREATE TABLE protoVisuals (
  id INTEGER PRIMARY KEY,            -- 0
  sortId INTEGER,                    -- 1  ORDER BY for primary visual
  protoEntityId INTEGER,             -- 2
  animSpeedScale TEXT,               -- 3  JSON array, one entry per meshName ('["1.0","1.0"]') – required for meshes
  animTexture TEXT,                  -- 4  file in gfx/animals/Textures/ (animals) or gfx/npcs/textures/, gfx/animals/Effects/
  diamondSelection TEXT,             -- 5
  drawInBackground TEXT,             -- 6  bool
  entityStage TEXT,                  -- 7  'Adult','Baby','Nest','Egg','Withered','Unnamed'
  habitatTexture TEXT,               -- 8  file in gfx/habitats/
  headerTag TEXT,                    -- 9  sprite region name without ".png"
  meshName TEXT,                     -- 10 JSON array of mesh files or one plain name
  meshScale REAL,                    -- 11 default 1.0
  minAssetVersion INTEGER,           -- 12
  offsetX INTEGER,                   -- 13
  offsetY INTEGER,                   -- 14
  paletteTexture TEXT,               -- 15 file in gfx/animals/ (required for animals)
  patternTexture TEXT,               -- 16
  shader TEXT,                       -- 17
  shadow INTEGER,                    -- 18 n -> sprite "SPR_shadow_<n>.png"; 0 = none
  shadowOffsetX INTEGER,             -- 19
  shadowOffsetY INTEGER,             -- 20
  shouldCache TEXT,                  -- 21 bool, default true
  spriteClass TEXT,                  -- 22
  statusBubbleOffsetY INTEGER,       -- 23
  swayFrequency REAL,                -- 24
  swayMagnitude REAL,                -- 25
  visualOrientation TEXT,            -- 26 'Front','FrontFlipped','Back','BackFlipped'
  visualType TEXT,                   -- 27 'Primary','Decal','Attachment'
  zOrderVerticalOffset INTEGER,      -- 28
  statusBubbleOffsetX INTEGER        -- 29 not in DbSchema, read by name (ProtoVisual L206)
);

-- read by name: ProtoLevel L178-215; ordered by "level" (ProtoDatabaseImpl L2043-2070)
CREATE TABLE protoLevels (
  id INTEGER PRIMARY KEY, bonusEnergy INTEGER, cashReward INTEGER, cleaningStateInterval INTEGER,
  expeditionReward INTEGER,           -- protoInventoryItems.id shown on level-up
  fruitDropInterval INTEGER, fruitDropMax INTEGER,
  fruitDropYieldMultiplier TEXT,      -- JSON {"gold":1.0,"love":1.0,"cash":1.0}
  fruitReward INTEGER, goldReward INTEGER,
  level INTEGER,                      -- the level number (distinct from id)
  loveReward INTEGER, maxDirtyPercent INTEGER, maxNormalPercent INTEGER, minAssetVersion INTEGER,
  pettingStateInterval INTEGER, requiredXp INTEGER,
  -- read by name but absent from DbSchema (optional, default 0):
  maxPopulation INTEGER, manaReward INTEGER, buildingCapacity INTEGER, residenceCapacity INTEGER,
  factoryCapacity INTEGER, maxEnergy INTEGER, maxStork INTEGER, pettingBonusPercent INTEGER,
  cleaningBonusPercent INTEGER, animalReward INTEGER, paintReward INTEGER, partsReward INTEGER,
  plansReward INTEGER, powerReward INTEGER
);

-- by name: ProtoInventoryItem L79-115, factory ProtoInventoryItemFactory L36-80
CREATE TABLE protoInventoryItems (
  id INTEGER PRIMARY KEY,
  className TEXT,        -- 'CCurrency','CEnergy','CLove','CSocialCurrency','CStork','Material','MFruitItem','MExpeditionTicketItem'
  cost TEXT,             -- JSON {"gold":n,"cash":n}
  giftable TEXT,         -- 't'/'f' (queried)
  headerTag TEXT,        -- fruit drops use sprite "<headerTag>.png"
  minAssetVersion INTEGER,
  requirements TEXT,     -- JSON; MUST be an object for MExpeditionTicketItem ({"rolls":n,"habitatId":id}) else NPE
  storeCategory TEXT,    -- 'Currency','Items',...
  storeImageUrl TEXT,
  yield TEXT,            -- JSON {"energy","xp","cash","gold","stork","love","socialCurrency"}
  imageUrl TEXT          -- optional, ProtoMaterial only
);

-- by name: ProtoUpgrade L47-53, requirements parsed L170-187
CREATE TABLE protoUpgrades (
  id INTEGER PRIMARY KEY, cashCost INTEGER, minAssetVersion INTEGER,
  requirements TEXT,     -- JSON keyed by expansion number: {"1":{"goldCost":..,"cashCost":..,"cooldown":secs,"minLevel":..,"population":..,"speedupCost":..},"2":{...}}
  speedupCost INTEGER, storeCategory TEXT, storeImageUrl TEXT
);

-- positional: DbSchema L379-392, ProtoSound L30-40 (no id column; _objectId reads text col 0 -> 0)
CREATE TABLE protoSounds (asset TEXT, attack INTEGER, decay INTEGER, gain REAL, looped TEXT, music TEXT,
                          name TEXT, pan REAL, pitch REAL);

-- by name: ProtoAnimalSchema L308-345 (keys = lowercase rarity)
CREATE TABLE protoAnimalSchema (id INTEGER PRIMARY KEY, comment TEXT, common TEXT, crop TEXT, epic TEXT,
                                rare TEXT, uncommon TEXT);

CREATE TABLE protoBannedWords (word TEXT);                       -- col 0 read (ProtoDatabaseImpl L263-295)

-- by name: ProtoExpedition L79-97; queried by habitatId / animalId, ordered by "cheapnessTuner"
CREATE TABLE protoExpeditions (
  id INTEGER PRIMARY KEY, animalId INTEGER, habitatId INTEGER, tumbler1Id INTEGER, tumbler2Id INTEGER,
  tumbler3Id INTEGER, flatRespinTumblerId INTEGER, cashCost INTEGER, cheapnessTuner REAL, coinCost INTEGER,
  inflateCashCost INTEGER, inflateGoldCost INTEGER, inflateLoveCost INTEGER, loveCost INTEGER, thumbnail TEXT,
  tumbler1IdList TEXT, tumbler2IdList TEXT, tumbler3IdList TEXT, version INTEGER,
  socialCost INTEGER, reputationCost INTEGER, maxRewards INTEGER, rewards TEXT   -- optional, by name only
);

-- positional: ProtoFeed L42-50; looked up by name = PostFeedType._key
CREATE TABLE protoFeeds (id INTEGER PRIMARY KEY, actionLink TEXT, image TEXT, mainLink TEXT,
                         minAssetVersion INTEGER, name TEXT);

-- by name: ProtoLoveTable; data = '["Common-Common,a,b,c,d","Uncommon-Uncommon,..."]', numValue = 4
CREATE TABLE protoLoveTables (id INTEGER PRIMARY KEY, data TEXT, numValue INTEGER);

-- positional: ProtoVisitorAction L22-55
CREATE TABLE protoVisitorActions (id INTEGER PRIMARY KEY, actionType TEXT, allowed INTEGER,
                                  cost TEXT /*JSON obj*/, entityTypeAllowed TEXT /*JSON array of EntityType keys*/,
                                  yield TEXT /*JSON obj*/);

-- positional: ProtoZooRating L21-45 (no id)
CREATE TABLE protoZooRatings (category TEXT, topGrades TEXT /*JSON int array, non-empty*/);

-- positional: ProtoAnimalInteraction; queried "type = ? and difficultyBracket = ?" ORDER BY random()
CREATE TABLE protoAnimalInteraction (id INTEGER PRIMARY KEY, bonusMarkers TEXT /*[{"start":40,"end":55}]*/,
  difficultyBracket INTEGER, progressBarAcceleration INTEGER, progressBarLength INTEGER,
  progressBarVelocity INTEGER, type TEXT /*'Pet' or 'Clean' (query uses getKey(); 'Feed' is not matched)*/);

-- positional: ProtoQuest L61-80 ("order" must be quoted)
CREATE TABLE protoQuests (id INTEGER PRIMARY KEY, enabledAndroid TEXT, targetProtoNpcId INTEGER,
  achievementStyleEnd TEXT, bucket INTEGER, chainNumber INTEGER, characterImageIntro TEXT,
  characterImageObjectives TEXT, completedIconPng TEXT, completedIconPngAssetUrl TEXT,
  completedIconPngAssetUrl2x TEXT, enabled TEXT, iconPng TEXT, minAssetVersion INTEGER, "order" INTEGER,
  quietEnd TEXT, quietStart TEXT, visible TEXT);

-- positional: ProtoQuestData L53-80
CREATE TABLE protoQuestDatas (id INTEGER PRIMARY KEY, sortId INTEGER, data1Android TEXT, data2Android TEXT,
  protoQuestId INTEGER, amount INTEGER, cashToComplete INTEGER, data1 TEXT, data1Ipad TEXT, data2 TEXT,
  data2Ipad TEXT, dataType TEXT /*QuestDataType key*/, iconPng TEXT, minAssetVersion INTEGER,
  previewThreshhold INTEGER, subType TEXT /*QuestDataSubType key*/, visible TEXT);

-- positional: ProtoProduct L34-58
CREATE TABLE protoProducts (id INTEGER PRIMARY KEY, bonusFormulaId INTEGER, producingProtoEntityId INTEGER,
  bonusDuration REAL, decorationBonusPercent INTEGER, goldCost INTEGER, goldReward INTEGER,
  harvestDuration REAL /*skipped*/, iconPng TEXT, minAssetVersion INTEGER /*skipped, read by name*/,
  produceDuration REAL /*seconds*/, productType TEXT /*'AutoProducing','Shift',...*/, xpReward INTEGER);

-- Patcher.buildDbVersions L509-535 (optional; SQLiteException is caught)
CREATE TABLE versions (protoTableName TEXT PRIMARY KEY, version TEXT /*md5 of last applied patch*/);

-- levels
INSERT INTO protoLevels (id,level,requiredXp,cleaningStateInterval,pettingStateInterval,fruitDropInterval,fruitDropMax,fruitDropYieldMultiplier,goldReward,cashReward,loveReward,expeditionReward,minAssetVersion) VALUES
 (1,1,0,3600,3600,3600,3,'{"gold":1.0,"love":1.0,"cash":1.0}',0,0,0,0,0),
 (2,2,100,3600,3600,3600,3,'{"gold":1.0,"love":1.0,"cash":1.0}',100,1,2,0,0),
 (3,3,300,3600,3600,3600,3,'{"gold":1.0,"love":1.0,"cash":1.0}',200,1,2,0,0),
 (4,4,700,3600,3600,3600,4,'{"gold":1.0,"love":1.0,"cash":1.0}',300,1,3,0,0),
 (5,5,1500,3600,3600,3600,4,'{"gold":1.0,"love":1.0,"cash":1.0}',400,2,3,901,0),
 (6,6,3000,3600,3600,3600,5,'{"gold":1.0,"love":1.0,"cash":1.0}',500,2,4,0,0);
INSERT INTO protoZooRatings VALUES ('rarity','[1,2,4,6,10]'),('variety','[1,2,3,4,5]');
INSERT INTO protoUpgrades (id,cashCost,speedupCost,storeCategory,storeImageUrl,minAssetVersion,requirements) VALUES
 (500,0,5,'Expansions','mar_card_icon_expansions',0,'{"1":{"goldCost":500,"cooldown":60,"minLevel":1,"population":0,"speedupCost":5},"2":{"goldCost":1000,"cooldown":120,"minLevel":1,"population":0,"speedupCost":8},"3":{"goldCost":2000,"cooldown":300,"minLevel":2,"population":0,"speedupCost":10}}'),
 (501,10,5,'Expansions','mar_card_icon_expansions',0,'{"1":{"cashCost":10,"cooldown":0,"minLevel":1,"population":0,"speedupCost":0},"2":{"cashCost":15,"cooldown":0,"minLevel":1,"population":0,"speedupCost":0},"3":{"cashCost":20,"cooldown":0,"minLevel":1,"population":0,"speedupCost":0}}');
INSERT INTO protoAnimalSchema (id,comment,common,uncommon,rare,epic,crop) VALUES (1,'all animals',
 '{"baseColors":{"color":[{"index":0,"weight":1}]},"secondColors":{"color":[{"index":0,"weight":1}]},"thirdColors":{"color":[{"index":0,"weight":1}]},"patterns":["pattern_empty.png,1"]}',
 '{"baseColors":{"color":[{"index":1,"weight":1}]},"secondColors":{"color":[{"index":1,"weight":1}]},"thirdColors":{"color":[{"index":1,"weight":1}]},"patterns":["pattern_empty.png,1"]}',
 '{"baseColors":{"color":[{"index":2,"weight":1}]},"secondColors":{"color":[{"index":2,"weight":1}]},"thirdColors":{"color":[{"index":2,"weight":1}]},"patterns":["pattern_empty.png,1"]}',
 '{"baseColors":{"color":[{"index":3,"weight":1}]},"secondColors":{"color":[{"index":3,"weight":1}]},"thirdColors":{"color":[{"index":3,"weight":1}]},"patterns":["pattern_empty.png,1"]}',
 '[]');
INSERT INTO protoLoveTables VALUES (1,'["Common-Common,5,10,20,40","Uncommon-Uncommon,10,20,40,80","Rare-Rare,20,40,80,160","Epic-Epic,40,80,160,320"]',4);

-- habitats (bought with an animal from the Animals gallery)
INSERT INTO protoEntities (id,entityType,subType,rarity,requiredLevel,availableInStore,isNewStoreItem,storeCategory,storeImageUrl,goldCost,cashCost,goldSellValue,xpReward,obstructionSizeX,obstructionSizeY,maxNumResident,animalPositions,nestPosition,minAssetVersion,canFlip,buildLimit,prohibitEdit,prohibitMove,prohibitSell,iconPng,npcAvatar) VALUES
 (1001,'ZooHabitat','Savanna','Common',1,'t','f','Habitat','zoo_habitat_savannah',100,0,50,10,16,16,4,'4,4,10,4,4,10','10,10',0,'f',10,'f','f','f','icon_habitat_savanna','npc_savanna'),
 (1002,'ZooHabitat','Forest','Common',2,'t','f','Habitat','zoo_habitat_forest',200,0,100,15,16,16,4,'4,4,10,4,4,10','10,10',0,'f',10,'f','f','f','icon_habitat_forest','npc_forest'),
-- extensions (the animal menu's "add space": Marketplace tab <SubType>Extension)
 (1101,'ZooHabitatExtension','Savanna','Common',1,'t','f','SavannaExtension','zoo_habitat_savannah_ext1',80,0,40,5,8,16,2,'2,4,4,10','',0,'f',10,'f','f','f','icon_habitat_savanna','npc_savanna'),
 (1102,'ZooHabitatExtension','Forest','Common',2,'t','f','ForestExtension','zoo_habitat_forest_ext1',0,3,0,5,8,16,2,'2,4,4,10','',0,'f',10,'f','f','f','icon_habitat_forest','npc_forest');
-- animals
INSERT INTO protoEntities (id,residenceProtoEntityId,loveId,animalSchemaId,nestProtoEntityId,pettingMinigameId,cleaningMinigameId,animSpeedScale,entityType,subType,rarity,requiredLevel,availableInStore,isNewStoreItem,storeCategory,storeImageUrl,soundSelect,goldCost,cashCost,goldSellValue,goldTradeValue,xpReward,orderInHabitat,deliveryTime,deliveryCashCost,witheredTime,breedingLoveCost,babyGoldCost,pettedGoldReward,pettedXpReward,cleanedGoldReward,cleanedXpReward,minAssetVersion,movementSpeed,canFlip) VALUES
 (2001,1001,1,1,3001,1,2,1.0,'ZooAnimal','Giraffe','Common',1,'t','t','Animal','zoo_animal_giraffe','giraffe_select',100,0,50,60,10,0,3600,5,86400,5,50,5,2,5,2,0,1.0,'t'),
 (2002,1001,1,1,3001,1,2,1.0,'ZooAnimal','Zebra','Common',1,'t','f','Animal','zoo_animal_zebra','zebra_select',150,0,75,90,12,1,3600,5,86400,5,50,5,2,5,2,0,1.0,'t'),
 (2003,1001,1,1,3001,1,2,1.0,'ZooAnimal','Giraffe','Rare',1,'t','f','Animal','zoo_animal_giraffe','giraffe_select',0,20,500,600,30,2,7200,10,86400,20,50,10,4,10,4,0,1.0,'t'),
 (2004,1001,1,1,3001,1,2,1.0,'ZooAnimal','Giraffe','Uncommon',1,'t','f','Animal','zoo_animal_giraffe','giraffe_select',400,0,200,240,20,3,5400,8,86400,10,50,8,3,8,3,0,1.0,'t'),
 (2011,1002,1,1,3001,1,2,1.0,'ZooAnimal','Elk','Common',2,'t','f','Animal','zoo_animal_elk','elk_select',200,0,100,120,15,0,3600,5,86400,5,50,5,2,5,2,0,1.0,'t'),
 (2012,1002,1,1,3001,1,2,1.0,'ZooAnimal','Boar','Common',5,'t','f','Animal','zoo_animal_boar','boar_select',300,0,150,180,20,1,3600,5,86400,5,50,5,2,5,2,0,1.0,'t'),
-- the babies that breeding makes, one rarity up from their parents (Epic parents make Epic babies): not sold in the store
 (2005,1001,1,1,3001,1,2,1.0,'ZooAnimal','Giraffe','Epic',1,'f','f','Animal','zoo_animal_giraffe','giraffe_select',0,40,1000,1200,50,3,10800,15,86400,40,50,15,6,15,6,0,1.0,'t'),
 (2006,1001,1,1,3001,1,2,1.0,'ZooAnimal','Zebra','Uncommon',1,'f','f','Animal','zoo_animal_zebra','zebra_select',400,0,200,240,20,1,5400,8,86400,10,50,8,3,8,3,0,1.0,'t'),
 (2007,1001,1,1,3001,1,2,1.0,'ZooAnimal','Zebra','Rare',1,'f','f','Animal','zoo_animal_zebra','zebra_select',0,20,500,600,30,1,7200,10,86400,20,50,10,4,10,4,0,1.0,'t'),
 (2008,1001,1,1,3001,1,2,1.0,'ZooAnimal','Zebra','Epic',1,'f','f','Animal','zoo_animal_zebra','zebra_select',0,40,1000,1200,50,1,10800,15,86400,40,50,15,6,15,6,0,1.0,'t'),
 (2015,1002,1,1,3001,1,2,1.0,'ZooAnimal','Elk','Uncommon',2,'f','f','Animal','zoo_animal_elk','elk_select',400,0,200,240,20,0,5400,8,86400,10,50,8,3,8,3,0,1.0,'t'),
 (2016,1002,1,1,3001,1,2,1.0,'ZooAnimal','Elk','Rare',2,'f','f','Animal','zoo_animal_elk','elk_select',0,20,500,600,30,0,7200,10,86400,20,50,10,4,10,4,0,1.0,'t'),
 (2017,1002,1,1,3001,1,2,1.0,'ZooAnimal','Elk','Epic',2,'f','f','Animal','zoo_animal_elk','elk_select',0,40,1000,1200,50,0,10800,15,86400,40,50,15,6,15,6,0,1.0,'t'),
 (2018,1002,1,1,3001,1,2,1.0,'ZooAnimal','Boar','Uncommon',5,'f','f','Animal','zoo_animal_boar','boar_select',400,0,200,240,20,1,5400,8,86400,10,50,8,3,8,3,0,1.0,'t'),
 (2019,1002,1,1,3001,1,2,1.0,'ZooAnimal','Boar','Rare',5,'f','f','Animal','zoo_animal_boar','boar_select',0,20,500,600,30,1,7200,10,86400,20,50,10,4,10,4,0,1.0,'t'),
 (2020,1002,1,1,3001,1,2,1.0,'ZooAnimal','Boar','Epic',5,'f','f','Animal','zoo_animal_boar','boar_select',0,40,1000,1200,50,1,10800,15,86400,40,50,15,6,15,6,0,1.0,'t');
-- the animal the developer launcher's fake daily bonus names (DialogFragmentLauncherActivity 320109): no habitat, not in the store, never unlocked
INSERT INTO protoEntities (id,loveId,animalSchemaId,nestProtoEntityId,animSpeedScale,entityType,subType,rarity,requiredLevel,availableInStore,soundSelect,minAssetVersion,movementSpeed,canFlip) VALUES
 (320109,1,1,3001,1.0,'ZooAnimal','Giraffe','Rare',99,'f','giraffe_select',999,1.0,'t');
-- the cash price of the animals offered in AnimalSelectionActivity (ProtoEntity._cashSpecialBuyCost)
UPDATE protoEntities SET cashSpecialBuyCost = CASE id WHEN 2001 THEN 5 WHEN 2002 THEN 6 WHEN 2003 THEN 20 WHEN 2004 THEN 10 WHEN 2011 THEN 8 WHEN 2012 THEN 10 WHEN 2005 THEN 40 WHEN 2006 THEN 10 WHEN 2007 THEN 20 WHEN 2008 THEN 40 WHEN 2015 THEN 10 WHEN 2016 THEN 20 WHEN 2017 THEN 40 WHEN 2018 THEN 10 WHEN 2019 THEN 20 WHEN 2020 THEN 40 END WHERE id IN (2001,2002,2003,2004,2011,2012,2005,2006,2007,2008,2015,2016,2017,2018,2019,2020);
-- the coins a habitat upgrade costs when this baby takes over (ProtoEntity._moveChildCost)
UPDATE protoEntities SET moveChildCost = CASE id WHEN 2003 THEN 500 WHEN 2004 THEN 250 WHEN 2005 THEN 1000 WHEN 2006 THEN 250 WHEN 2007 THEN 500 WHEN 2008 THEN 1000 WHEN 2015 THEN 250 WHEN 2016 THEN 500 WHEN 2017 THEN 1000 WHEN 2018 THEN 250 WHEN 2019 THEN 500 WHEN 2020 THEN 1000 END WHERE id IN (2003,2004,2005,2006,2007,2008,2015,2016,2017,2018,2019,2020);
-- the bonus a won minigame pays (MinigameManager.collectBonus; the petted bonus is read from columns 59/61): twice a loss's reward
UPDATE protoEntities SET cleanedGoldBonus = 2 * cleanedGoldReward, cleanedXpBonus = 2 * cleanedXpReward, pettedGoldBonus = 2 * pettedGoldReward, pettedXpBonus = 2 * pettedXpReward WHERE entityType = 'ZooAnimal';
-- the nest (breeding)
INSERT INTO protoEntities (id,entityType,obstructionSizeX,obstructionSizeY,minAssetVersion,availableInStore) VALUES (3001,'ZooNest',4,4,0,'f');
-- roads (outside the RoadProto auto-tiling ids) and decorations (road buildings)
INSERT INTO protoEntities (id,entityType,requiredLevel,obstructionSizeX,obstructionSizeY,availableInStore,isNewStoreItem,storeCategory,storeImageUrl,goldCost,cashCost,goldSellValue,xpReward,minAssetVersion,canFlip,prohibitEdit,prohibitMove,prohibitSell) VALUES
 (400001,'Road',1,8,8,'t','f','RuralBuilding','net_road_icon',10,0,5,1,0,'f','f','f','f'),
 (400002,'Road',1,8,8,'t','f','RuralBuilding','rural_stone_s1',20,0,10,1,0,'f','f','f','f'),
 (410001,'RoadBuilding',1,8,8,'t','t','RuralBuilding','rural_kiosk',50,0,25,5,0,'t','f','f','f'),
 (410002,'RoadBuilding',1,8,8,'t','f','RuralBuilding','rural_giftshop',0,5,0,10,0,'f','f','f','f'),
 (410003,'RoadBuilding',4,8,8,'t','f','RuralBuilding','savannah_sculptures',400,0,200,20,0,'f','f','f','f');
-- a decoration priced in hearts (the Marketplace's out-of-hearts branch)
INSERT INTO protoEntities (id,entityType,requiredLevel,obstructionSizeX,obstructionSizeY,availableInStore,isNewStoreItem,storeCategory,storeImageUrl,goldCost,cashCost,loveCost,goldSellValue,xpReward,minAssetVersion,canFlip,prohibitEdit,prohibitMove,prohibitSell) VALUES
 (410004,'RoadBuilding',1,8,8,'t','f','RuralBuilding','rural_giftshop',0,0,30,0,5,0,'f','f','f','f');

-- visuals: grass tiles (config GrassTileVisualId / LockedGrassTileVisualId), habitats, animals, nest, roads, decorations
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,headerTag,minAssetVersion,shouldCache) VALUES
 (9001,0,0,'Decal','Front','ter_ground_claimed',0,'t'),(9002,0,0,'Decal','Front','ter_ground_unclaimed',0,'t');
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,habitatTexture,minAssetVersion) VALUES
 (1,0,1001,'Primary','Front','habitat_savanna.png',0),(11,0,1002,'Primary','Front','habitat_forest.png',0),
 (12,0,1101,'Primary','Front','habitat_savanna.png',0),(13,0,1102,'Primary','Front','habitat_forest.png',0);
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,entityStage,meshName,animSpeedScale,animTexture,paletteTexture,meshScale,shadow,statusBubbleOffsetY,minAssetVersion) VALUES
 (2,0,2001,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','giraffe.png','palette.png',1.0,2,40,0),
 (21,0,2002,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','zebra.png','palette.png',1.0,2,40,0),
 (22,0,2003,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','giraffe.png','palette.png',1.0,2,40,0),
 (23,0,2011,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','elk.png','palette.png',1.0,2,40,0),
 (25,0,2004,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','giraffe.png','palette.png',1.0,2,40,0),
 (24,0,2012,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','boar.png','palette.png',1.0,2,40,0),
 (33,0,2005,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','giraffe.png','palette.png',1.0,2,40,0),
 (34,0,2006,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','zebra.png','palette.png',1.0,2,40,0),
 (35,0,2007,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','zebra.png','palette.png',1.0,2,40,0),
 (36,0,2008,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','zebra.png','palette.png',1.0,2,40,0),
 (37,0,2015,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','elk.png','palette.png',1.0,2,40,0),
 (38,0,2016,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','elk.png','palette.png',1.0,2,40,0),
 (39,0,2017,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','elk.png','palette.png',1.0,2,40,0),
 (40,0,2018,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','boar.png','palette.png',1.0,2,40,0),
 (41,0,2019,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','boar.png','palette.png',1.0,2,40,0),
 (42,0,2020,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','boar.png','palette.png',1.0,2,40,0);
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,entityStage,meshName,animSpeedScale,animTexture,paletteTexture,meshScale,shadow,statusBubbleOffsetY,minAssetVersion) VALUES
 (320109,0,320109,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','giraffe.png','palette.png',1.0,2,40,0);
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,entityStage,headerTag,minAssetVersion) VALUES
 (3,0,3001,'Primary','Front','Nest','nest',0),(4,1,3001,'Primary','Front','Withered','nest_withered',0),
 (31,2,3001,'Primary','Front','Egg','nest_egg',0),(32,3,3001,'Primary','Front','Adult','nest',0),
 (5,0,400001,'Primary','Front',NULL,'road_plain',0),(6,0,400002,'Primary','Front',NULL,'road_stone',0),
 (7,0,410001,'Primary','Front',NULL,'deco_bench',0),(8,0,410002,'Primary','Front',NULL,'deco_fountain',0),
 (9,0,410003,'Primary','Front',NULL,'deco_statue',0),(10,0,410004,'Primary','Front',NULL,'deco_fountain',0);

-- products: each animal earns coins on its habitat's collection sign
INSERT INTO protoProducts (id,bonusFormulaId,producingProtoEntityId,bonusDuration,decorationBonusPercent,goldCost,goldReward,harvestDuration,iconPng,minAssetVersion,produceDuration,productType,xpReward) VALUES
 (1,0,2001,0,0,0,25,0,NULL,0,600,'AutoProducing',1),(2,0,2002,0,0,0,30,0,NULL,0,600,'AutoProducing',1),
 (3,0,2003,0,0,0,60,0,NULL,0,600,'AutoProducing',2),(4,0,2011,0,0,0,40,0,NULL,0,900,'AutoProducing',1),
 (5,0,2012,0,0,0,50,0,NULL,0,900,'AutoProducing',1),(6,0,2004,0,0,0,45,0,NULL,0,600,'AutoProducing',1),
 (7,0,2005,0,0,0,90,0,NULL,0,600,'AutoProducing',3),(8,0,2006,0,0,0,45,0,NULL,0,600,'AutoProducing',1),
 (9,0,2007,0,0,0,60,0,NULL,0,600,'AutoProducing',2),(10,0,2008,0,0,0,90,0,NULL,0,600,'AutoProducing',3),
 (11,0,2015,0,0,0,60,0,NULL,0,900,'AutoProducing',1),(12,0,2016,0,0,0,80,0,NULL,0,900,'AutoProducing',2),
 (13,0,2017,0,0,0,120,0,NULL,0,900,'AutoProducing',3),(14,0,2018,0,0,0,75,0,NULL,0,900,'AutoProducing',1),
 (15,0,2019,0,0,0,100,0,NULL,0,900,'AutoProducing',2),(16,0,2020,0,0,0,150,0,NULL,0,900,'AutoProducing',3);
-- decorations give nearby habitats a coin bonus through their product
INSERT INTO protoProducts (id,bonusFormulaId,producingProtoEntityId,bonusDuration,decorationBonusPercent,goldCost,goldReward,harvestDuration,iconPng,minAssetVersion,produceDuration,productType,xpReward) VALUES
 (21,0,410001,0,10,0,0,0,NULL,0,0,'Civilian',0),(22,0,410002,0,15,0,0,0,NULL,0,0,'Civilian',0),(23,0,410003,0,20,0,0,0,NULL,0,0,'Civilian',0),(24,0,410004,0,5,0,0,0,NULL,0,0,'Civilian',0);
INSERT INTO protoAnimalInteraction VALUES (1,'[{"start":40,"end":55}]',0,2,300,60,'Pet'),(2,'[{"start":40,"end":55}]',0,2,300,60,'Clean'),
-- the brackets a won minigame raises its level to (up to MinigameMaxLevel 3): a narrower marker on a faster bar
 (3,'[{"start":45,"end":58}]',1,3,300,65,'Pet'),(4,'[{"start":45,"end":58}]',1,3,300,65,'Clean'),
 (5,'[{"start":50,"end":61}]',2,4,300,70,'Pet'),(6,'[{"start":50,"end":61}]',2,4,300,70,'Clean'),
 (7,'[{"start":55,"end":65}]',3,5,300,75,'Pet'),(8,'[{"start":55,"end":65}]',3,5,300,75,'Clean');
INSERT INTO protoVisitorActions VALUES
 (1,'babyAccelerateAction',1,'{}','["ZooNest"]','{"love":1}'),
 (2,'cleanAction',1,'{}','["ZooAnimal"]','{"love":1}'),
 (3,'petAction',1,'{}','["ZooAnimal"]','{"love":1}'),
 (4,'expansionAccelerateAction',1,'{}','["ZooHabitat"]','{"love":1}');
INSERT INTO protoFeeds VALUES (1,'','feed_level.png','',0,'Level up'),(2,'','feed_city.png','',0,'new city'),
 (3,'','feed_invite.png','',0,'neighbor invite'),(4,'','feed_visit.png','',0,'neighbor visit'),
 (5,'','feed_reputation.png','',0,'Reputation up'),(6,'','feed_baby.png','',0,'New Baby');

-- inventory: stork slots, currency and love packs, fruit, a safari ticket, a gift
INSERT INTO protoInventoryItems (id,className,cost,giftable,headerTag,minAssetVersion,requirements,storeCategory,storeImageUrl,yield) VALUES
 (601,'CStork','{"gold":0,"cash":0}','f','stork',0,'{}','Stork','stork','{"stork":1}'),
 (602,'CStork','{"gold":0,"cash":10}','f','stork',0,'{}','Stork','stork','{"stork":1}'),
 (701,'CCurrency','{"gold":0,"cash":5}','f','coins_small',0,'{}','Currency','market_cards_mar_card_icon_coins','{"gold":1000}'),
 (702,'CCurrency','{"gold":0,"cash":20}','f','coins_large',0,'{}','Currency','market_cards_mar_card_icon_coinstack','{"gold":5000}'),
 (711,'CLove','{"gold":0,"cash":5}','f','love_small',0,'{}','Items','currency_heart_stack01','{"love":10}'),
 (801,'MFruitItem','{"gold":0,"cash":0}','f','fruit_apple',0,'{}','Items','fruit_apple','{"gold":10,"xp":1}'),
 (901,'MExpeditionTicketItem','{"gold":0,"cash":0}','f','safari_ticket',0,'{"rolls":3,"habitatId":1001}','Items','icon_gifting_expeditionticket','{}'),
 (1010,'Material','{"gold":0,"cash":0}','t','gift_flower',0,'{}','Gifts','icon_gifting_mysterygift','{}'),
 (1011,'CLove','{"gold":0,"cash":0}','t','love_small',0,'{}','Gifts','icon_gifting_love','{"love":1}'),
 (2000,'Material','{"gold":0,"cash":0}','t','gift_flower',0,'{}','Gifts','icon_gifting_collectable','{}');

-- safaris: one expedition per animal, priced in coins only (the one price its screen shows)
INSERT INTO protoExpeditions (id,animalId,habitatId,tumbler1Id,tumbler2Id,tumbler3Id,flatRespinTumblerId,cashCost,cheapnessTuner,coinCost,inflateCashCost,inflateGoldCost,inflateLoveCost,loveCost,thumbnail,version) VALUES
 (1,2001,1001,1,2,3,4,0,1.0,200,2,100,5,0,'icon_veh_plains',1),(2,2002,1001,1,2,3,4,0,2.0,300,2,100,5,0,'icon_veh_plains',1),
 (3,2011,1002,1,2,3,4,0,1.0,400,2,150,5,0,'icon_veh_forest',1);

-- AchievementsView's level goals need one common animal per level in its three-level window (levels 2-5):
-- an elk and a boar kind unlocked at levels 3 and 4, not sold in the store
INSERT INTO protoEntities (id,residenceProtoEntityId,loveId,animalSchemaId,nestProtoEntityId,pettingMinigameId,cleaningMinigameId,animSpeedScale,entityType,subType,rarity,requiredLevel,availableInStore,isNewStoreItem,storeCategory,storeImageUrl,soundSelect,goldCost,cashCost,goldSellValue,goldTradeValue,xpReward,orderInHabitat,deliveryTime,deliveryCashCost,witheredTime,breedingLoveCost,babyGoldCost,pettedGoldReward,pettedXpReward,cleanedGoldReward,cleanedXpReward,minAssetVersion,movementSpeed,canFlip) VALUES
 (2013,1002,1,1,3001,1,2,1.0,'ZooAnimal','Elk','Common',3,'f','f','Animal','zoo_animal_elk','elk_select',250,0,125,150,18,2,3600,5,86400,5,50,5,2,5,2,0,1.0,'t'),
 (2014,1002,1,1,3001,1,2,1.0,'ZooAnimal','Boar','Common',4,'f','f','Animal','zoo_animal_boar','boar_select',280,0,140,170,19,3,3600,5,86400,5,50,5,2,5,2,0,1.0,'t');
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,entityStage,meshName,animSpeedScale,animTexture,paletteTexture,meshScale,shadow,statusBubbleOffsetY,minAssetVersion) VALUES
 (26,0,2013,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','elk.png','palette.png',1.0,2,40,0),
 (27,0,2014,'Primary','Front','Adult','["animal_ambient.mesh","animal_walk.mesh"]','["1.0","1.0"]','boar.png','palette.png',1.0,2,40,0);
-- a neighbour's avatar walking in the zoo after a visit (ZooNPCManager; mesh and texture in gfx/npcs/)
INSERT INTO protoEntities (id,entityType,obstructionSizeX,obstructionSizeY,movementSpeed,availableInStore,minAssetVersion) VALUES (5001,'VisitorAvatar',1,1,1.0,'f',0);
INSERT INTO protoVisuals (id,sortId,protoEntityId,visualType,visualOrientation,meshName,animSpeedScale,animTexture,meshScale,shadow,minAssetVersion) VALUES
 (51,0,5001,'Primary','Front','["npc_ambient.mesh","npc_walk.mesh"]','["1.0","1.0"]','visitor_avatar.png',1.0,1,0);

-- quests: 50 ends the first-time tutorial; 47 (collect the coins) and 48 (open the goals) lead to it
INSERT INTO protoQuests (id,enabledAndroid,targetProtoNpcId,achievementStyleEnd,bucket,chainNumber,characterImageIntro,characterImageObjectives,completedIconPng,completedIconPngAssetUrl,completedIconPngAssetUrl2x,enabled,iconPng,minAssetVersion,"order",quietEnd,quietStart,visible) VALUES
 (47,'t',0,'f',0,1,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,0,'t','t','f'),
 (48,'t',0,'f',0,1,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,0,'t','t','f'),
 (50,'t',0,'f',0,1,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,1,'t','t','t'),
 (51,'t',0,'t',1,1,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,2,'f','f','t'),
 (52,'t',0,'t',1,2,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,3,'f','f','t'),
 (53,'t',0,'f',0,3,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,4,'f','t','t');
INSERT INTO protoQuestDatas (id,sortId,data1Android,data2Android,protoQuestId,amount,cashToComplete,data1,data1Ipad,data2,data2Ipad,dataType,iconPng,minAssetVersion,previewThreshhold,subType,visible) VALUES
-- the tutorial's effects: data2 of an entity arrow is x,y,image,changeX,changeY; of a HUD arrow image,side,distance,dx,dy
 (471,0,'','',47,1,0,'1001','','0,0','','PersistentEffect','mar_frame_icon_coins',0,0,'CameraZoomOnProtoEntity','f'),
 (472,0,'','',47,0,0,'1001','','0,40,ftue_arrow_down.png,0,20','','PersistentEffect','mar_frame_icon_coins',0,0,'HighlightProtoEntity','f'),
 (473,0,'','',47,1,0,'','','','','PersistentEffect','npc_mascot_small',0,0,'Hint','f'),
 (474,0,'','',47,1,0,'','','','','PersistentEffect','mar_frame_icon_coins',0,0,'LockNeighborTopBar','f'),
 (475,1,'','',47,1,0,'1001','','','','Condition','mar_frame_icon_coins',0,0,'HarvestResidence','t'),
 (481,0,'','',48,1,0,'47','','','','Prerequisite','mar_frame_icon_coins',0,0,'CompletedQuest','f'),
 (482,0,'','',48,1,0,'NormalHUD,hud_left_button','','npc_ftue_arrow_down,Bottom,0,0,0','','PersistentEffect','mar_frame_icon_coins',0,0,'HighlightUIInViewController','f'),
 (483,0,'','',48,1,0,'','','','','PersistentEffect','npc_mascot_small',0,0,'Hint','f'),
 (484,1,'','',48,1,0,'','','','','Condition','mar_frame_icon_coins',0,0,'BroughtUpGoalsController','t'),
 (504,0,'','',50,1,0,'48','','','','Prerequisite','mar_frame_icon_coins',0,0,'CompletedQuest','f'),
 (501,0,'','',50,1,0,'','','','','PersistentEffect','mar_frame_icon_coins',0,0,'NameTown','t'),
 (503,1,'','',50,1,0,'','','','','Condition','mar_frame_icon_coins',0,0,'NameTown','t'),
 (502,0,'','',50,100,0,'gold','','','','EndEffect','mar_frame_icon_coins',0,0,'ChangeResource','t'),
 (511,0,'','',51,1,1,'2001','','','','Condition','mar_frame_icon_coins',0,0,'Entity','t'),
 (512,0,'','',51,50,0,'gold','','','','EndEffect','mar_frame_icon_coins',0,0,'ChangeResource','t'),
 (521,0,'','',52,1,1,'51','','','','Prerequisite','mar_frame_icon_coins',0,0,'CompletedQuest','t'),
 (522,1,'','',52,3,2,'','','','','Condition','mar_frame_icon_coins',0,0,'WashedAnimal','t'),
 (531,0,'','',53,1,0,'','','','','PersistentEffect','mar_frame_icon_coins',0,0,'lockSellButton','t'),
 (532,1,'','',53,3,0,'','','','','Condition','mar_frame_icon_coins',0,0,'WashedAnimal','t');

-- 54: connect to Facebook (E4), started by the server (its questDatas); while on, a level up in ConnectFBafterLevelUp offers the connect
INSERT INTO protoQuests (id,enabledAndroid,targetProtoNpcId,achievementStyleEnd,bucket,chainNumber,characterImageIntro,characterImageObjectives,completedIconPng,completedIconPngAssetUrl,completedIconPngAssetUrl2x,enabled,iconPng,minAssetVersion,"order",quietEnd,quietStart,visible) VALUES
 (54,'t',0,'f',0,4,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,5,'t','t','t');
INSERT INTO protoQuestDatas (id,sortId,data1Android,data2Android,protoQuestId,amount,cashToComplete,data1,data1Ipad,data2,data2Ipad,dataType,iconPng,minAssetVersion,previewThreshhold,subType,visible) VALUES
 (541,0,'','',54,1,0,'','','','','PersistentEffect','mar_frame_icon_coins',0,0,'ShowConnectPrompt','f'),
 (542,1,'','',54,1,0,'','','','','Condition','mar_frame_icon_coins',0,0,'IsFBConnected','t'),
 (543,0,'','',54,5,0,'cash','','','','EndEffect','mar_frame_icon_coins',0,0,'ChangeResource','t');

-- 55: a quiet quest, started by the server, that holds the "not now" lock of the instant delivery screen
INSERT INTO protoQuests (id,enabledAndroid,targetProtoNpcId,achievementStyleEnd,bucket,chainNumber,characterImageIntro,characterImageObjectives,completedIconPng,completedIconPngAssetUrl,completedIconPngAssetUrl2x,enabled,iconPng,minAssetVersion,"order",quietEnd,quietStart,visible) VALUES
 (55,'t',0,'f',0,5,'mascot','mascot','quest_done','','','t','mar_frame_icon_coins',0,6,'t','t','f');
INSERT INTO protoQuestDatas (id,sortId,data1Android,data2Android,protoQuestId,amount,cashToComplete,data1,data1Ipad,data2,data2Ipad,dataType,iconPng,minAssetVersion,previewThreshhold,subType,visible) VALUES
 (551,0,'','',55,1,0,'','','','','PersistentEffect','mar_frame_icon_coins',0,0,'LockNotNowButtonOnInstantDeliveryScreen','f'),
 (553,1,'','',55,3,0,'','','','','Condition','mar_frame_icon_coins',0,0,'WashedAnimal','f');

INSERT INTO protoSounds VALUES ('button_click',0,0,1.0,'f','f','button_click',0,1.0),('coin_collect',0,0,1.0,'f','f','coin_collect',0,1.0),
 ('level_up',0,0,1.0,'f','f','level_up',0,1.0);
-- the sounds the code plays by name, and the music it switches to (looped), all on one silent placeholder (sounds/silent.ogg)
INSERT INTO protoSounds VALUES
 ('silent',0,0,1.0,'f','f','achievement_unlocked',0,1.0),('silent',0,0,1.0,'f','f','ambloop_10 jeep_short_mon',0,1.0),('silent',0,0,1.0,'f','f','animal_place',0,1.0),
 ('silent',0,0,1.0,'f','f','animal_select_02',0,1.0),('silent',0,0,1.0,'f','f','baby_arrive',0,1.0),('silent',0,0,1.0,'f','f','check_in',0,1.0),
 ('silent',0,0,1.0,'f','f','click_02',0,1.0),('silent',0,0,1.0,'f','f','click_03',0,1.0),('silent',0,0,1.0,'f','f','congrats',0,1.0),
 ('silent',0,0,1.0,'f','f','currency_button',0,1.0),('silent',0,0,1.0,'f','f','dismiss',0,1.0),('silent',0,0,1.0,'f','f','doober_collect_xp',0,1.0),
 ('silent',0,0,1.0,'f','f','flat_tire',0,1.0),('silent',0,0,1.0,'f','f','flies_oneshot',0,1.0),('silent',0,0,1.0,'f','f','fruit_drop',0,1.0),
 ('silent',0,0,1.0,'f','f','fruit_pickup',0,1.0),('silent',0,0,1.0,'f','f','goals_close',0,1.0),('silent',0,0,1.0,'f','f','levelup',0,1.0),
 ('silent',0,0,1.0,'f','f','locked_01',0,1.0),('silent',0,0,1.0,'f','f','menu_drawer_open',0,1.0),('silent',0,0,1.0,'f','f','menu_subtle',0,1.0),
 ('silent',0,0,1.0,'f','f','mini_select',0,1.0),('silent',0,0,1.0,'f','f','mini_timer_a',0,1.0),('silent',0,0,1.0,'f','f','mini_timer_b',0,1.0),
 ('silent',0,0,1.0,'f','f','minigame_badtap',0,1.0),('silent',0,0,1.0,'f','f','minigame_failure',0,1.0),('silent',0,0,1.0,'f','f','minigame_success',0,1.0),
 ('silent',0,0,1.0,'f','f','minigame_tap',0,1.0),('silent',0,0,1.0,'f','f','purchase_balloon',0,1.0),('silent',0,0,1.0,'f','f','purchase_coin',0,1.0),
 ('silent',0,0,1.0,'f','f','purchase_freebee',0,1.0),('silent',0,0,1.0,'f','f','purchase_prem',0,1.0),('silent',0,0,1.0,'f','f','regular_currency',0,1.0),
 ('silent',0,0,1.0,'f','f','results_01',0,1.0),('silent',0,0,1.0,'f','f','results_02',0,1.0),('silent',0,0,1.0,'f','f','results_03',0,1.0),
 ('silent',0,0,1.0,'f','f','safari_more',0,1.0),('silent',0,0,1.0,'f','f','safari_quit',0,1.0),('silent',0,0,1.0,'f','f','safari_select',0,1.0),
 ('silent',0,0,1.0,'f','f','safari_win',0,1.0),('silent',0,0,1.0,'f','f','success_01',0,1.0),('silent',0,0,1.0,'f','f','tab',0,1.0),
 ('silent',0,0,1.0,'t','t','safari_loop',0,1.0),('silent',0,0,1.0,'t','t','visit_loop',0,1.0);
INSERT INTO protoBannedWords VALUES ('badword'),('meanie');
INSERT INTO versions VALUES ('protoEntities','');
