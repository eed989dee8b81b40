story_hero.png
悟空：石板都挪开了，总算了却一桩心事。
