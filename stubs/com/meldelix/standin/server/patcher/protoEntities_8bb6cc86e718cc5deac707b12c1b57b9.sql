-- Stand-in proto patch (served by GameServerStandIn): the savanna habitat's price, and the table's version.
UPDATE protoEntities SET goldCost=120 WHERE id=1001;
UPDATE versions SET version='8bb6cc86e718cc5deac707b12c1b57b9' WHERE protoTableName='protoEntities';
